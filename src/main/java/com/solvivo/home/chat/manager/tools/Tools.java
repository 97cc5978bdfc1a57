/*
 * Static chat helpers that format "yyyy-MM-dd HH:mm:ss" timestamps for the message and
 * conversation screens and convert them to milliseconds for storage. They also build JSON from a
 * map, call the chat login endpoint and check whether ChatService is running. Each formatter is
 * created per call, since SimpleDateFormat is not thread-safe.
 */
package com.solvivo.home.chat.manager.tools;

import android.app.ActivityManager;
import android.content.Context;

import com.solvivo.home.chat.service.ChatService;
import com.solvivo.home.utils.StreamUtils;
import com.solvivo.home.utils.URLUtils;

import org.json.JSONObject;

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * 聊天用的时间、JSON及登录请求工具。
 */
public class Tools {

	private static final String PATTERN = "yyyy-MM-dd HH:mm:ss";

	/**
	 * 当前时间 "yyyy-MM-dd HH:mm:ss"。
	 */
	public static String getDate() {
		return new SimpleDateFormat(PATTERN, Locale.CHINA).format(new Date());
	}

	/**
	 * 聊天界面显示的时间：今天只显示 "HH:mm"，其他为 "MM-dd HH:mm"。
	 */
	public static String getDate(String time) {
		Date date = parse(time);
		if (date == null) {
			// Input that cannot be parsed is shown as it came in rather than left blank.
			return time;
		}
		return new SimpleDateFormat(isToday(date) ? "HH:mm" : "MM-dd HH:mm", Locale.CHINA).format(date);
	}

	/**
	 * 入库时间：毫秒数。
	 */
	public static String getDateTime(String time) {
		Date date = parse(time);
		// A missing or unparseable time falls back to the current time, so the result is always a
		// number of milliseconds.
		return String.valueOf(date == null ? System.currentTimeMillis() : date.getTime());
	}

	/**
	 * 会话列表显示的时间：今天 "HH:mm"，其他 "MM-dd"。
	 */
	public static String getChatListTime(String time) {
		Date date = parse(time);
		if (date == null) {
			return time;
		}
		return new SimpleDateFormat(isToday(date) ? "HH:mm" : "MM-dd", Locale.CHINA).format(date);
	}

	private static Date parse(String time) {
		try {
			// A null or malformed string throws, and this turns it into null for the callers'
			// fallbacks.
			return new SimpleDateFormat(PATTERN, Locale.CHINA).parse(time);
		} catch (Exception e) {
			return null;
		}
	}

	private static boolean isToday(Date date) {
		Calendar now = Calendar.getInstance();
		Calendar c = Calendar.getInstance();
		c.setTime(date);
		// Compares year and day of year in the device's default time zone, so a time just after
		// midnight today counts as today and the same clock time yesterday does not.
		return now.get(Calendar.YEAR) == c.get(Calendar.YEAR) && now.get(Calendar.DAY_OF_YEAR) == c.get(Calendar.DAY_OF_YEAR);
	}

	public static String getJsonForMap(HashMap<String, String> map) {
		return new JSONObject(map).toString();
	}

	/**
	 * 聊天登录：以表单参数请求服务器的 chatlogin，返回其JSON。
	 */
	public static String getJson(HashMap<String, String> map) throws Exception {
		StringBuilder query = new StringBuilder();
		for (Map.Entry<String, String> entry : map.entrySet()) {
			// Pairs are joined with '&' in the map's iteration order, and null values are sent as
			// empty.
			if (query.length() > 0) {
				query.append('&');
			}
			query.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
					.append(URLEncoder.encode(entry.getValue() == null ? "" : entry.getValue(), "UTF-8"));
		}
		// The query string goes on a GET request to the chatlogin path under the base URL.
		HttpURLConnection conn = (HttpURLConnection) new URL(URLUtils.getBaseUrl() + "/chatlogin?" + query).openConnection();
		conn.setConnectTimeout(10 * 1000);
		conn.setReadTimeout(10 * 1000);
		try {
			// getInputStream throws for an error status, so the caller gets an exception instead
			// of an error body.
			return new String(StreamUtils.read(conn.getInputStream()), "UTF-8");
		} finally {
			// Runs after the body has been read and also when reading fails.
			conn.disconnect();
		}
	}

	/**
	 * 聊天服务是否在运行。
	 */
	public static boolean isServiceRunning(Context context) {
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		// Matches by the service's full class name across the running services the system reports.
		for (ActivityManager.RunningServiceInfo info : am.getRunningServices(Integer.MAX_VALUE)) {
			if (ChatService.class.getName().equals(info.service.getClassName())) {
				return true;
			}
		}
		return false;
	}
}
