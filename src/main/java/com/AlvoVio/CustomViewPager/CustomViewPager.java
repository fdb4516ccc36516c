/*
 * A ViewPager whose swiping setPagingEnabled can turn off. While it is off, both touch handlers
 * return false, so the pager neither takes nor intercepts touches.
 */
package com.AlvoVio.CustomViewPager;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class CustomViewPager extends ViewPager {

	private boolean enabled = true;

	public CustomViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (enabled) {
			// Exceptions from the base handling are swallowed, and the event is reported as
			// handled.
			try {
				return super.onTouchEvent(event);
			} catch(Exception e) {
				return true;
			}
		}
		return false;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		if (enabled) {
			try {
				return super.onInterceptTouchEvent(event);
			} catch(Exception e) {
				return true;
			}
		}
		return false;
	}

	public void setPagingEnabled(boolean enabled) {
		this.enabled = enabled;
	}


}
