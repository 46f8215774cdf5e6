/*
 * A ScrollView whose touch scrolling can be switched off at run time through the scrollingEnabled
 * flag. While the flag is off, onInterceptTouchEvent returns false so that children still get
 * their touches, and onTouchEvent returns false so that this view takes none of them. Scrolling
 * started from code is not affected by the flag.
 */
package jp.co.calronex.kbcapp.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

/**
 * スクロールを一時的に止められるScrollView<br>
 * setScrollingEnabled(false)の間はタッチでスクロールせず、タッチを子Viewに渡す。
 */
public class MyScrollView extends ScrollView {

    private boolean scrollingEnabled = true;

    public MyScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setScrollingEnabled(boolean enabled) {
        scrollingEnabled = enabled;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!scrollingEnabled) {
            return false;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!scrollingEnabled) {
            return false;
        }
        return super.onTouchEvent(ev);
    }
}
