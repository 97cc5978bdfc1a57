/*
 * Wraps ViewPager touch handling so that exceptions during interception and touch handling are
 * printed and absorbed. Each move event is also forwarded to an object reached through
 * MainActivity.instance.
 */
package com.solvivo.home.customview;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;

import com.solvivo.home.activity.MainActivity;

public class XViewPager extends ViewPager {

	public XViewPager(Context context) {
		super(context);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		boolean isIntercept = false;
		try {
			isIntercept = super.onInterceptTouchEvent(ev);
		} catch (IllegalArgumentException ex) {
			ex.printStackTrace();
		}
		return isIntercept;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		boolean onTouchEvent = false;
		try {
			int action = event.getAction() & MotionEvent.ACTION_MASK;
			if (action == MotionEvent.ACTION_MOVE) {
				MainActivity.instance.getTagImageApp().accelSenor.onScroll(event);
			}
			onTouchEvent = super.onTouchEvent(event);
		} catch (IndexOutOfBoundsException | IllegalArgumentException e) {
			e.printStackTrace();
			// A failed touch is still reported as handled, so the rest of the gesture keeps coming
			// to this pager.
			onTouchEvent = true;
		}
		return onTouchEvent;
	}

}
