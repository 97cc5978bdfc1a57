/*
 * Small shared helpers for the chat screens: a short toast, hiding the soft keyboard through
 * IntentUtils, and a connectivity check.
 */
package com.solvivo.home.chat.manager.tools;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.Toast;

import com.solvivo.home.utils.IntentUtils;

public class Utils {

	public static void toast(Context context, String msg) {
		Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
	}

	public static void hideSoftKeyBoard(Activity activity) {
		IntentUtils.hideSoftKeyBoard(activity);
	}

	/**
	 * 网络是否连接。
	 */
	public static boolean isNetConn(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		// With no active network, as in airplane mode, the result is not connected.
		return info != null && info.isConnected();
	}
}
