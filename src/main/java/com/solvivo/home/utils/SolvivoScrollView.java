/*
 * A ScrollView that passes its current vertical scroll offset to a registered listener each time
 * it draws its children.
 */
package com.solvivo.home.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * 建立scrollview，监听未来的滑动动作。
 * */
public class SolvivoScrollView extends ScrollView {

	public SolvivoScrollView(Context context) {
		super(context);
	}

	public SolvivoScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public SolvivoScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	onScroll scroll;

	float dy;
	float y;

	@Override
	protected void dispatchDraw(Canvas canvas) {
		// This runs on every draw pass, not only when scrolling, so the listener can receive the
		// same offset repeatedly; with no listener the report is skipped.
		if (scroll != null)
			scroll.scrollY(getScrollY());
		super.dispatchDraw(canvas);
	}

	/**
	 * Passing null stops the reports.
	 */
	public void setScroll(onScroll scroll) {
		this.scroll = scroll;
	}

	public interface onScroll {
		/**
		 * 滑动距离通知
		 * 
		 * @param y:滑出距离
		 * */
		void scrollY(float y);
	}
}
