package com.solvivo.home.utils;

import java.util.Map;

import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.protocol.HTTP;

public class URLUtils {
	/**
	 * 接口请求（集中处理,MD5）
	 */
	public static String create(Map<String, String> map) {
		// The map is passed through RequestParamsUtils.formatMD5 and then form-encoded in UTF-8 as
		// the query string.
		String params = URLEncodedUtils.format(RequestParamsUtils.formatMD5(map), HTTP.UTF_8);
		String URL = "http://203.0.113.10:8195/http/sfhomeservice.jsp?" + params;
		return URL;
	}

	/**
	 * 接口请求（集中处理,MD5）
	 */
	public static String create(String BaseURL, Map<String, String> map) {
		String params = URLEncodedUtils.format(RequestParamsUtils.formatMD5(map), HTTP.UTF_8);
		String URL = BaseURL + "/" + "sfhomeservice.jsp" + "?" + params;
		return URL;
	}
}
