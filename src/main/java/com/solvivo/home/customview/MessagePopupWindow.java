/*
 * Shows a message in a full-screen, focusable popup with a translucent dark background, built from
 * the application context, and closes it when the dismiss text is tapped.
 */
package com.solvivo.home.customview;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.solvivo.home.SFJApplication;
import com.norvevel.R;

/**
 * 消息提示弹出框
 */
public class MessagePopupWindow extends PopupWindow{
	MessagePopupWindow current;
	SFJApplication mApplication;
	private Context mContext;
	View view;
	
	public MessagePopupWindow(final SFJApplication mApplication, String info) {
		super(mApplication.getApplicationContext());
		this.mApplication = mApplication;
		this.mContext = mApplication.getApplicationContext();
		
		view = LayoutInflater.from(mContext).inflate(R.layout.message_popup_window_layout, null);
		TextView tvDissin = (TextView) view.findViewById(R.id.tv_dissmiss);
		TextView message = (TextView) view.findViewById(R.id.tv_message_content);
		message.setText(info);
		
		tvDissin.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// current is set at the end of the constructor, and a tap can only come later, so
				// here it refers to this popup.
				current.dismiss();
			}
		});
		
		setContentView(view);
		setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
		// Focusable so the popup receives key events such as Back.
		setFocusable(true);
		setBackgroundDrawable(new ColorDrawable(0xB0000000));//背景半透明
		current = MessagePopupWindow.this;
	}
	
}
