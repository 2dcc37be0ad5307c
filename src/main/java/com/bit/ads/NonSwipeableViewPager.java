package com.bit.ads;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;

/** ViewPager whose swiping can be turned off; AdBanner moves it from code only. */
public class NonSwipeableViewPager extends ViewPager {

	private boolean enabled = true;

	public NonSwipeableViewPager(Context context) {
		super(context);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return enabled && super.onTouchEvent(event);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		return enabled && super.onInterceptTouchEvent(event);
	}

	public void setPagingEnabled(boolean enabled) {
		this.enabled = enabled;
	}

}
