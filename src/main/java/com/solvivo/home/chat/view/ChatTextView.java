package com.solvivo.home.chat.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * Text of a chat message. Its text is always kept Spannable, which ChatActivity checks before it
 * offers copy and delete on a long press.
 */
public class ChatTextView extends TextView {

	public ChatTextView(Context context) {
		super(context);
	}

	public ChatTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ChatTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public void setText(CharSequence text, BufferType type) {
		super.setText(text, BufferType.SPANNABLE);
	}
}
