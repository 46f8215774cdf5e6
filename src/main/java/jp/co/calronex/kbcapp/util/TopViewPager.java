/*
 * A ViewPager for the top screen that opens on its third page and can have swiping turned off.
 * setAdapter() keeps the adapter as a TopPageAdapter and jumps to index 2. After
 * setPagingEnabled(false), both touch methods return false, so the pager neither scrolls nor takes
 * touches away from its pages.
 */
package jp.co.calronex.kbcapp.util;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import jp.co.calronex.kbcapp.adapter.TopPageAdapter;

/**
 * TOPのviewpagerクラス
 */
public class TopViewPager extends ViewPager{

	TopPageAdapter mTopPageAdapter;
	private boolean isEnable = true;
	
	public TopViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public TopViewPager(Context context) {
		super(context);
	}
	
	@Override
	public void setAdapter(PagerAdapter adapter) {

		// An adapter that is not a TopPageAdapter throws ClassCastException here, before the pager
		// is changed.
		mTopPageAdapter = (TopPageAdapter) adapter;
		super.setAdapter(adapter);
		
		// This has to come after super.setAdapter(), because the pager clamps the index to the
		// adapter's page count.
		setCurrentItem(2);
	}

	@Override
    public boolean onTouchEvent(MotionEvent ev) {
		if (this.isEnable) {
            return super.onTouchEvent(ev);
        }

        return false;
    }

	@Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (this.isEnable) {
            return super.onInterceptTouchEvent(ev);
        }

        return false;
    }
	
	/**
	 * Auto-unboxing means a null argument throws NullPointerException.
	 */
	public void setPagingEnabled(Boolean enabled) {

        this.isEnable = enabled;
    }
	
}
