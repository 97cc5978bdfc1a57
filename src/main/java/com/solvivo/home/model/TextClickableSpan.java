/*
 * ClickableSpan that passes each click on its text, with the clicked view, to a caller-supplied
 * listener; the listener must be non-null or onClick throws NullPointerException.
 */
package com.solvivo.home.model;

import android.text.style.ClickableSpan;
import android.view.View;

public class TextClickableSpan extends ClickableSpan {
	OnClickableSpanClickListener onSpanClickListener;
	private String target;

	public TextClickableSpan(String target, OnClickableSpanClickListener clickSpan) {
		this.target = target;
		this.onSpanClickListener = clickSpan;
	}

	@Override
	public void onClick(View widget) {
		onSpanClickListener.onSpanClick(widget);
	}

	public interface OnClickableSpanClickListener {
		public void onSpanClick(View widget);
	}

}
