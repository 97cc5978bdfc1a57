/*
 * Keeps a long press on a chat row from also counting as a click. performLongClick sets a flag
 * that makes onTouchEvent swallow the rest of that gesture, and the next ACTION_DOWN clears it.
 */
package com.solvivo.home.chat.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.LinearLayout;

public class ChatListLinearlayout extends LinearLayout {

	private boolean stopUrlClick = false;
	public ChatListLinearlayout(Context context) {
		super(context);
	}
	public ChatListLinearlayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	@Override
	public boolean performLongClick() {
		stopUrlClick=true;
		return super.performLongClick();
	}
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			stopUrlClick = false;
		}
		return stopUrlClick==true?true:super.onTouchEvent(event);
	}

}
