/*
 * Keeps one ProgressDialog for the whole app: showing a new one first dismisses the old, and the
 * user can cancel it.
 */
package com.solvivo.home.utils;

import android.app.Activity;
import android.app.ProgressDialog;

/**
 * 全局唯一的进度对话框。
 */
public class Util {

	private static ProgressDialog progressDialog;

	public static void showProgressDialog(Activity activity, String title, String message) {
		dismissDialog();
		progressDialog = ProgressDialog.show(activity, title, message, true, true);
	}

	public static void dismissDialog() {
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
		// Cleared even when the dialog is not showing, so one the user cancelled is not held.
		progressDialog = null;
	}
}
