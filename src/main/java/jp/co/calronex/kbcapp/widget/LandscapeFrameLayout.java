/*
 * Lays children out as if the screen were landscape: they are measured and laid out in a box with
 * width and height swapped, then each is turned 90 degrees and shifted to cover this layout.
 */
package jp.co.calronex.kbcapp.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

/**
 * 画面回転状態にかかわらず、常に描画する方向を横向きに固定するレイアウト
 */
public class LandscapeFrameLayout extends FrameLayout {
    public LandscapeFrameLayout(Context context) {
        super(context);
    }

    public LandscapeFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        // Children are measured against the swapped specs, while this layout reports its own size
        // from the original ones.
        super.onMeasure(heightSpec, widthSpec);
        setMeasuredDimension(MeasureSpec.getSize(widthSpec), MeasureSpec.getSize(heightSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        final int childCount = getChildCount();
        for(int i = 0; i < childCount; i++) {
            View child = getChildAt(i);
            if(null == child) continue;

            child.setRotation(90);

            final int viewWidth = r - l;
            final int viewHeight = b - t;
            // For a 1080 by 1920 layout, a child filling the 1920 by 1080 box is rotated about its
            // center and moved by -420 on x and 420 on y, onto this layout's center.
            child.setTranslationX((viewWidth - viewHeight) / 2);
            child.setTranslationY((viewHeight - viewWidth) / 2);
        }

        // The children's box is swapped: width b - t and height r - l.
        super.onLayout(changed, 0, 0, b - t, r - l);
    }
}
