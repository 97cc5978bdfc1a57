/*
 * Wraps the Android intents this app fires: hiding the soft keyboard, calling or dialling a
 * number, listing share targets and sharing text or a local image. share builds one ACTION_SEND
 * intent and is the common end point; shareWeixin only checks through the WeChat SDK that WeChat
 * is installed, then hands its text to share with the WeChat package set. callPhone and share both
 * add FLAG_ACTIVITY_NEW_TASK, so a non-activity Context can start the activity.
 */
package com.solvivo.home.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.io.File;
import java.util.List;

/**
 * 拨号、分享、软键盘等系统意图工具类。
 */
public class IntentUtils {

	public static void hideSoftKeyBoard(Activity activity) {
		// With nothing focused there is no window token to pass, so nothing is hidden.
		View view = activity.getCurrentFocus();
		if (view != null) {
			InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
	}

	/**
	 * @param direct true 直接呼叫，false 打开拨号盘
	 */
	public static void callPhone(Context context, String phone, boolean direct) {
		// ACTION_CALL places the call at once and needs the call permission, while ACTION_DIAL
		// only fills in the dialler; the number is appended after tel: as given.
		Intent intent = new Intent(direct ? Intent.ACTION_CALL : Intent.ACTION_DIAL, Uri.parse("tel:" + phone));
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	/**
	 * 系统中能接收分享（ACTION_SEND）的应用。
	 */
	public static List<ResolveInfo> getShareList(Context context) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("*/*");
		return context.getPackageManager().queryIntentActivities(intent, 0);
	}

	/**
	 * 通过指定包名的应用分享文字和本地图片。
	 */
	public static void share(Context context, String packageName, String subject, String text, String imagePath) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		// A null or empty package leaves the intent open to any app that handles ACTION_SEND.
		if (!StringUtils.isNullOrEmpty(packageName)) {
			intent.setPackage(packageName);
		}
		intent.putExtra(Intent.EXTRA_SUBJECT, subject);
		intent.putExtra(Intent.EXTRA_TEXT, text);
		// sms_body repeats the text for messaging apps that read that extra instead of EXTRA_TEXT.
		intent.putExtra("sms_body", text);
		// The image is attached only when the path names an existing file; a deleted image, for
		// example, falls back to text/plain with the text alone.
		if (!StringUtils.isNullOrEmpty(imagePath) && new File(imagePath).exists()) {
			intent.setType("image/*");
			intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(imagePath)));
		} else {
			intent.setType("text/plain");
		}
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		try {
			context.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			ToastUtils.show("未安装该应用");
		}
	}

	/**
	 * 分享到微信，scene "3" 好友，"4" 朋友圈。
	 */
	public static void shareWeixin(Context context, String title, String text, String imgUrl, String webUrl,
			String scene, String imagePath) {
		IWXAPI api = WXAPIFactory.createWXAPI(context, "YOUR_WECHAT_APP_ID", false);
		if (!api.isWXAppInstalled()) {
			ToastUtils.show("未安装微信");
			return;
		}
		// A non-empty webUrl is appended after one space, e.g. text "hi" and url u give "hi u".
		share(context, "com.tencent.mm", title, text + (StringUtils.isNullOrEmpty(webUrl) ? "" : " " + webUrl), imagePath);
	}
}
