package com.solvivo.home.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * TextView that draws its left compound drawable and its text together in the middle of its
 * width, instead of the drawable at the left edge. Meant for left gravity in the layout: the
 * whole body is moved right by half of the free width.
 */
public class DrawableCenterTextView extends TextView {

	public DrawableCenterTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public DrawableCenterTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		Drawable left = getCompoundDrawables()[0];
		float bodyWidth = getPaint().measureText(getText().toString());
		if (left != null) {
			bodyWidth += left.getIntrinsicWidth() + getCompoundDrawablePadding();
		}
		float free = getWidth() - getPaddingLeft() - getPaddingRight() - bodyWidth;
		canvas.save();
		canvas.translate(Math.max(0, free) / 2, 0);
		super.onDraw(canvas);
		canvas.restore();
	}
}
