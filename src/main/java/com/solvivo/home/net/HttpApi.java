/*
 * Sends a synchronous GET built from a parameter map and reads the response as UTF-8 text. The
 * three ...ByPullXml methods differ only in which XmlParserManager call turns that text into
 * objects, so they share its timeouts, proxy and headers. Any failure reaches the caller as an
 * exception.
 */
package com.solvivo.home.net;

import com.solvivo.home.model.QueryResult;
import com.solvivo.home.utils.StreamUtils;
import com.solvivo.home.utils.URLUtils;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;
import java.util.ArrayList;
import java.util.Map;
import java.util.zip.GZIPInputStream;

/**
 * 同步请求服务器接口并解析XML。须在后台线程调用。
 */
public class HttpApi {

	private static final int TIMEOUT = 15 * 1000;

	/**
	 * 以 URLUtils.create(map) 的地址、Apn.getHeads() 的请求头发起GET，返回UTF-8文本。
	 */
	public static String getString(Map<String, String> map) throws Exception {
		URL url = new URL(URLUtils.create(map));
		HttpURLConnection conn;
		// The APN proxy is used only when the flag is on and a proxy host is known; otherwise the
		// connection is direct.
		if (Apn.M_USE_PROXY && Apn.M_APN_PROXY != null) {
			conn = (HttpURLConnection) url.openConnection(new Proxy(Proxy.Type.HTTP,
					new InetSocketAddress(Apn.M_APN_PROXY, Apn.M_APN_PORT)));
		} else {
			conn = (HttpURLConnection) url.openConnection();
		}
		conn.setConnectTimeout(TIMEOUT);
		conn.setReadTimeout(TIMEOUT);
		for (Map.Entry<String, String> header : Apn.getHeads().entrySet()) {
			// Headers whose value is null are skipped rather than sent.
			if (header.getValue() != null) {
				conn.setRequestProperty(header.getKey(), header.getValue());
			}
		}
		try {
			// Any status other than 200 throws, with the code and URL in the message, so callers
			// handle a single failure path.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new Exception("HTTP " + conn.getResponseCode() + " " + url);
			}
			InputStream in = conn.getInputStream();
			// The body is unzipped only when the server declares gzip; otherwise it is read as
			// sent.
			if ("gzip".equalsIgnoreCase(conn.getContentEncoding())) {
				in = new GZIPInputStream(in);
			}
			return new String(StreamUtils.read(in), "UTF-8");
		} finally {
			// Runs on success and on failure alike.
			conn.disconnect();
		}
	}

	public static <T> T getBeanByPullXml(Map<String, String> map, Class<T> cls) throws Exception {
		// Fills one object from the whole document; null when no field matched.
		return XmlParserManager.getBean(getString(map), cls);
	}

	public static <T> ArrayList<T> getListByPullXml(Map<String, String> map, String itemTag, Class<T> cls)
			throws Exception {
		return XmlParserManager.getBeanList(getString(map), itemTag, cls);
	}

	public static <T> QueryResult<T> getQueryResultByPullXml(Map<String, String> map, String itemTag, Class<T> cls)
			throws Exception {
		return XmlParserManager.getQueryResult(getString(map), itemTag, cls);
	}
}
