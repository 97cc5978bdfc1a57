/*
 * String helpers used across the app: null-safe emptiness and truncation, image URLs with size
 * parameters, number and date formatting for server values, HTML colour markup, character counts,
 * phone checks and an MD5 digest. The parsing helpers return a fallback (an empty string, "0.0" or
 * the input) instead of throwing.
 */
package com.solvivo.home.utils;

import android.content.ClipboardManager;
import android.content.Context;

import java.io.InputStream;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 字符串工具类。
 */
public class StringUtils {

	public static boolean isNullOrEmpty(String str) {
		return str == null || str.length() == 0;
	}

	/**
	 * 服务器按尺寸缩放后的图片地址，同时是图片缓存的键。
	 */
	public static String getImgPath(String url, int w, int h) {
		if (isNullOrEmpty(url)) {
			return "";
		}
		// The size goes after & when the URL already has a query, else after ?, e.g. a.jpg with
		// 100, 80 gives a.jpg?w=100&h=80 and a.jpg?x=1 gives a.jpg?x=1&w=100&h=80.
		return url + (url.contains("?") ? "&" : "?") + "w=" + w + "&h=" + h;
	}

	/**
	 * @param cut 是否按尺寸裁剪
	 */
	public static String getImgPath(String url, int w, int h, boolean cut) {
		String path = getImgPath(url, w, h);
		// An empty path, from a null or empty url, stays empty, so a bare &c=1 is never returned.
		return cut && path.length() > 0 ? path + "&c=1" : path;
	}

	/**
	 * 截取前max个字符，ellipsis为true时超长部分以"..."代替。
	 */
	public static String getSubString(String str, int max, boolean ellipsis) {
		if (str == null) {
			return "";
		}
		if (str.length() <= max) {
			return str;
		}
		// max counts UTF-16 chars and must not be negative; e.g. "abcdef", 3, true gives "abc...".
		return str.substring(0, max) + (ellipsis ? "..." : "");
	}

	public static String getSubString(String str, int len) {
		// Unlike the three-argument form, null comes back as null and a negative length returns
		// the string unchanged.
		if (str == null || len < 0 || len >= str.length()) {
			return str;
		}
		return str.substring(0, len);
	}

	/**
	 * 保留一位小数，如 "4.8"，不能解析时为 "0.0"。
	 */
	public static String formatNumber(String number) {
		try {
			// Locale.US keeps the decimal point a dot; null, blank or non-numeric input lands in
			// the catch, while " 3.14 " gives "3.1".
			return String.format(Locale.US, "%.1f", Float.parseFloat(number.trim()));
		} catch (Exception e) {
			return "0.0";
		}
	}

	/**
	 * 供 Html.fromHtml 使用的带颜色文字。
	 */
	public static String getColordText(Context context, String text, int colorResId) {
		// The mask drops the alpha byte so the markup gets six hex digits, e.g. 0xFF33AA00 becomes
		// 33aa00.
		int color = context.getResources().getColor(colorResId) & 0xFFFFFF;
		return "<font color=#" + String.format("%06x", color) + ">" + text + "</font>";
	}

	/**
	 * 字符数，一个汉字（非ASCII字符）算两个。
	 */
	public static int getCharCount(String str) {
		if (str == null) {
			return 0;
		}
		int count = 0;
		for (int i = 0; i < str.length(); i++) {
			// Each char at or above 0x80 counts as two, so "ab中" counts 4; a character outside the
			// BMP is two surrogate chars and counts 4.
			count += str.charAt(i) < 0x80 ? 1 : 2;
		}
		return count;
	}

	/**
	 * 11位大陆手机号。
	 */
	public static boolean validatePhoneNumber(String phone) {
		// A 1, then a digit from 3 to 9, then nine more digits, eleven in all; spaces or a country
		// code fail the match.
		return phone != null && phone.matches("^1[3-9]\\d{9}$");
	}

	public static void copyToClipboard(String text, Context context) {
		ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
		cm.setText(text);
	}

	/**
	 * 服务器时间（如 "2014-05-06 12:30:00" 或 "2014/5/6 12:30:00"）只留日期 "2014-05-06"。
	 */
	public static String GetDateFormartString(String serverDate) {
		if (isNullOrEmpty(serverDate)) {
			return "";
		}
		String[] patterns = { "yyyy-MM-dd", "yyyy/MM/dd" };
		for (String pattern : patterns) {
			try {
				// parse reads only as much as the pattern needs, so a trailing time is ignored;
				// the first pattern that fits wins, and "2014/5/6" fails the dash pattern before
				// the slash one reads it.
				Date date = new SimpleDateFormat(pattern, Locale.CHINA).parse(serverDate.trim());
				return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(date);
			} catch (Exception e) {
			}
		}
		// Text that neither pattern reads is returned as it came.
		return serverDate;
	}

	/**
	 * 32位小写十六进制MD5。
	 */
	public static String getMD5Str(String str) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(str.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				// The mask turns a signed byte into 0 to 255 so each byte prints as exactly two
				// hex digits, 32 characters for the 16-byte digest.
				sb.append(String.format("%02x", b & 0xFF));
			}
			return sb.toString();
		} catch (Exception e) {
			// A null str also ends here, since its NullPointerException is caught.
			return "";
		}
	}

	/**
	 * dp 转为像素。
	 */
	public static int dip2px(Context context, int dp) {
		return DensityUtil.dip2px(context, dp);
	}

	public static String getContentByString(InputStream is) throws Exception {
		// Decodes the whole stream as UTF-8; any exception is passed to the caller.
		return new String(StreamUtils.read(is), "UTF-8");
	}
}
