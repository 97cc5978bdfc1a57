/*
 * Thin wrappers over android.util.Log, plus two static values computed once when the class loads:
 * the chat upload base URL and whether external storage was mounted at that moment.
 */
package com.solvivo.home.utils;

import android.os.Environment;
import android.util.Log;

/**
 * 日志输出及聊天文件上传地址。
 */
public class UtilsLog {

	/** 聊天文件上传地址，调用方在后面拼接 "ChatPhoto" 或 "ChatVideo" */
	public static String UPLOAD_URL = URLUtils.getBaseUrl() + "/upload/";

	/** 是否有可用的SD卡 */
	public static boolean hasSDcard = Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());

	public static void d(String tag, String msg) {
		// String.valueOf logs a null message as the text "null".
		Log.d(tag, String.valueOf(msg));
	}

	public static void e(String tag, String msg) {
		Log.e(tag, String.valueOf(msg));
	}

	public static void i(String tag, String msg) {
		Log.i(tag, String.valueOf(msg));
	}
}
