/*
 * Shows centred text toasts and plain layout toasts through a single enum instance. init() must
 * run first: it inflates the toast view and keeps the context that both display paths use. Text
 * toasts reuse one Toast whose label is replaced each time. Layout toasts get a new Toast on each
 * call.
 */
package com.solvivo.home.utils;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.norvevel.R;

public class ToastUtils {
	public static void init(Context ctxt) {
		ToastDisplay.builder.init(ctxt);
	}

	/**
	 * The duration defaults to Toast.LENGTH_LONG.
	 */
	public static void show(String text) {
		mark(text, Toast.LENGTH_LONG);
	}

	public static void show(String text, int length) {
		mark(text, length);
	}

	public static void show(int Layout_Id) {
		mark(Layout_Id, Toast.LENGTH_LONG);
	}

	public static void show(int Layout_Id, int length) {
		mark(Layout_Id, length);
	}

	private static void mark(String text, int length) {
		ToastDisplay.builder.display(text, length);
	}

	private static void mark(int Layout_Id, int length) {
		ToastDisplay.builder.display(Layout_Id, length);
	}

	public enum ToastDisplay {
		builder;

		private Toast toast;
		private Context ctxt;
		private View v;
		private TextView tv;

		private void init(Context ctxt) {
			v = LayoutInflater.from(ctxt).inflate(R.layout.toast_view_layout, null);
			tv = (TextView) v.findViewById(R.id.tv_toast);
			this.ctxt = ctxt;
			this.toast = new Toast(ctxt);
			this.toast.setView(v);
		}

		public void display(CharSequence cv, int length) {

			// Empty text shows nothing, and null text throws here because length() is called on
			// it.
			if (cv.length() != 0) {
				tv.setText(cv);
				toast.setDuration(length);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
			}

		}

		public void display(int Layout_Id, int length) {
			// Id 0 shows nothing. Otherwise the layout is inflated afresh and shown with the
			// default toast gravity, not centred like text toasts.
			if (Layout_Id != 0) {
				Toast tos = new Toast(ctxt);
				View layout = LayoutInflater.from(ctxt).inflate(Layout_Id, null);
				tos.setDuration(length);
				tos.setView(layout);
				tos.show();
			}
		}

	}
}
