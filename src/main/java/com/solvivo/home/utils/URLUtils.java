/*
 * Builds GET request URLs for the sfhomeservice.jsp endpoint from a parameter map.
 */
package com.solvivo.home.utils;

import java.util.Map;

import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.protocol.HTTP;

import com.solvivo.home.manager.APPConfiguration;

public class URLUtils {
	/**
	 * 服务器地址：系统属性 sfj.server.url，未设置时为 APPConfiguration.Network.BASSE_URL_A
	 */
	public static String getBaseUrl() {
		// The JVM system property overrides the configured server; setting sfj.server.url to S
		// makes every create(map) URL start with S.
		return System.getProperty("sfj.server.url", APPConfiguration.Network.BASSE_URL_A);
	}

	/**
	 * 接口请求（集中处理,MD5）
	 */
	public static String create(Map<String, String> map) {
		return create(getBaseUrl(), map);
	}

	/**
	 * 接口请求（集中处理,MD5）
	 */
	public static String create(String BaseURL, Map<String, String> map) {
		// The map goes through RequestParamsUtils.formatMD5 and is then URL-encoded as UTF-8. For
		// example, base B with a formatted pair k=v gives B/sfhomeservice.jsp?k=v.
		String params = URLEncodedUtils.format(RequestParamsUtils.formatMD5(map), HTTP.UTF_8);
		return BaseURL + "/" + "sfhomeservice.jsp" + "?" + params;
	}
}
