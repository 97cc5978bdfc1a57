/*
 * Builds a themed dialog from a fixed frame layout. The Builder collects a title, an icon, a
 * message or custom view, up to two button captions with their click listeners, and a cancelable
 * flag. The setters only store values, so they may run in any order. create() inflates the frame,
 * fills it from those fields and returns a new dialog on every call. The buttons appear as a pair
 * when both captions are set, as one button when only one is set, and are hidden when neither is;
 * show() is create() followed by showing the dialog.
 */
package com.solvivo.home.utils;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norvevel.R;

/**
 * The constructors pass straight to Dialog; the Builder always uses the theme constructor.
 */
public class SolvivoDialog extends Dialog {
	/** 创建一个指定主题的Dialog */
	public SolvivoDialog(Context context, int theme) {
		super(context, theme);
	}

	public SolvivoDialog(Context context, boolean cancelable, OnCancelListener cancelListener) {
		super(context, cancelable, cancelListener);
	}

	public SolvivoDialog(Context context) {
		super(context);
	}

	public static class Builder {
		private Context mContext;
		private String mTitle;
		private String mPositiveButtonText;
		private String mNegativeButtonText;
		private View mContentView;
		private String mMessage;
		/**
		 * Defaults to true, so the back key cancels the dialog unless setCancelable(false) is
		 * called before create().
		 */
		private boolean mCancelable = true;
		/**
		 * Boxed so that null means no icon; the icon view is made visible only when this is set.
		 */
		private Integer mIconId;
		OnClickListener mPositiveButtonListener;
		OnClickListener mNegativeButtonListener;

		public Builder(Context context) {
			this.mContext = context;
		}

		/**
		 * Unlike the other setters this returns void, so it cannot be chained.
		 */
		public void setCancelable(boolean cancelable) {
			this.mCancelable = cancelable;
		}

		public Builder setTitle(int titleId) {
			mTitle = (String) mContext.getText(titleId);
			return this;
		}

		public Builder setTitle(String title) {
			mTitle = title;
			return this;
		}

		public Builder setMessage(int messageId) {
			mMessage = (String) mContext.getText(messageId);
			return this;
		}

		public Builder setMessage(String message) {
			mMessage = message;
			return this;
		}

		public Builder setIcon(int iconId) {
			mIconId = iconId;
			return this;
		}

		/**
		 * Set a custom content view for the Dialog. If a message is set, the
		 * contentView is not added to the Dialog...
		 * 
		 * @param v
		 */
		public Builder setContentView(View v) {
			mContentView = v;
			return this;
		}

		/**
		 * Set a custom content view for the Dialog. If a message is set, the
		 * contentView is not added to the Dialog...
		 * 
		 * @param contentViewId
		 */
		public Builder setContentView(int contentViewId) {
			// The view is inflated without a parent, so its root layout params are dropped;
			// create() gives it wrap-content params instead.
			mContentView = LayoutInflater.from(mContext).inflate(contentViewId, null);
			return this;
		}

		public Builder setPositiveButton(int textId, final OnClickListener listener) {
			mPositiveButtonText = (String) mContext.getText(textId);
			mPositiveButtonListener = listener;
			return this;
		}

		public Builder setPositiveButton(String text, OnClickListener listener) {
			mPositiveButtonText = text;
			mPositiveButtonListener = listener;
			return this;
		}

		public Builder setNegativeButton(int textId, final OnClickListener listener) {
			mNegativeButtonText = (String) mContext.getText(textId);
			mNegativeButtonListener = listener;
			return this;
		}

		public Builder setNegativeButton(String text, final OnClickListener listener) {
			mNegativeButtonText = text;
			mNegativeButtonListener = listener;
			return this;
		}

		public SolvivoDialog create() {
			LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// 创建自定义样式的Dialog
			final SolvivoDialog dialog = new SolvivoDialog(mContext, R.style.Theme_Light_Dialog);
			// The frame is inflated with no parent and attached with full width and wrapped
			// height.
			View layout = inflater.inflate(R.layout.dialog_frame, null);
			dialog.setContentView(layout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT));
			ImageView iv_icon = (ImageView) layout.findViewById(R.id.iv_icon);
			if (mIconId != null) {
				iv_icon.setImageResource(mIconId);
				iv_icon.setVisibility(View.VISIBLE);
			}
			// 设置Dialog的标题
			((TextView) layout.findViewById(R.id.tv_title)).setText(mTitle);

			ViewGroup view = (ViewGroup) layout.findViewById(R.id.ll_viewgroup);
			// dialog_content is added on every create(), before the message or custom view is
			// applied.
			View childView = inflater.inflate(R.layout.dialog_content, null);
			view.addView(childView);
			// Two-button case: both captions are set, so the default two-button bar is used as it
			// is.
			if (mPositiveButtonText != null && mNegativeButtonText != null) {
				// 配置确定按钮
				Button btn_ok = (Button) layout.findViewById(R.id.btn_ok);
				btn_ok.setText(mPositiveButtonText);
				// With no listener the button gets no click handler, so tapping it does nothing
				// and the dialog is not dismissed.
				if (mPositiveButtonListener != null) {
					btn_ok.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							// The callback receives this dialog and BUTTON_POSITIVE (-1); the
							// listener must dismiss the dialog itself if it should close.
							mPositiveButtonListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
						}
					});
				}

				// 配置取消按钮
				Button btn_cancel = (Button) layout.findViewById(R.id.btn_cancel);
				btn_cancel.setText(mNegativeButtonText);
				if (mNegativeButtonListener != null) {
					btn_cancel.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							mNegativeButtonListener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
						}
					});
				}
			} else if (mPositiveButtonText != null || mNegativeButtonText != null) {
				// Exactly one caption is set, so the pair bar is swapped for the single-button
				// bar.
				layout.findViewById(R.id.ll_two_button).setVisibility(View.GONE);
				layout.findViewById(R.id.ll_one_button).setVisibility(View.VISIBLE);

				Button btn_one = (Button) layout.findViewById(R.id.btn_one);
				// 配置确定按钮
				if (mPositiveButtonText != null) {
					btn_one.setText(mPositiveButtonText);
				} else if (mNegativeButtonText != null) {
					btn_one.setText(mNegativeButtonText);
				}

				// The positive listener wins whenever it is non-null, and the negative listener is
				// used only otherwise. For example, setNegativeButton("No", l) alone wires l with
				// BUTTON_NEGATIVE (-2).
				if (mPositiveButtonListener != null) {
					btn_one.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							mPositiveButtonListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
						}
					});
				} else if (mNegativeButtonListener != null) {
					btn_one.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							mNegativeButtonListener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
						}
					});
				}

			} else {
				// 没有按钮时不显示按钮栏
				layout.findViewById(R.id.ll_two_button).setVisibility(View.GONE);
				// With no captions both bars are hidden, so the dialog can then be closed only by
				// cancelling it, if that is allowed.
				layout.findViewById(R.id.ll_one_button).setVisibility(View.GONE);
			}
			// 设置显示的消息
			if (mMessage != null)
				((TextView) layout.findViewById(R.id.tv_message)).setText(mMessage);
			else if (mContentView != null) {
				// This is reached only when no message is set; the body is emptied and the custom
				// view takes its place.
				LinearLayout bodyView = (LinearLayout) layout.findViewById(R.id.ll_body);
				bodyView.removeAllViews();
				LinearLayout.LayoutParams linParam = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				// setMargins takes pixels, so the top gap is 10 px whatever the screen density.
				linParam.setMargins(0, 10, 0, 0);
				bodyView.addView(mContentView, linParam);
			}
			dialog.setContentView(layout);

			dialog.setCancelable(mCancelable);
			return dialog;
		}

		public SolvivoDialog show() {
			SolvivoDialog dialog = create();
			// Any exception thrown while showing is swallowed, and the caller still gets the
			// created dialog back.
			try {
				dialog.show();
			} catch (Exception e) {
			}
			return dialog;
		}
	}
}
