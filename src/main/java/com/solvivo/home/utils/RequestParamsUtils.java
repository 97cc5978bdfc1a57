/*
 * Builds Apache HttpClient request parts: a signed form parameter list and Header arrays from a
 * map or from one name and value. Map entries with null or empty values are dropped in both
 * builders.
 */
package com.solvivo.home.utils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.message.BasicHeader;
import org.apache.http.message.BasicNameValuePair;

/**
 *请求参数工具类。
 */
public class RequestParamsUtils {
	
	/**
	 * The kept pairs are URL-encoded as UTF-8 in the map's iteration order, a fixed suffix is
	 * appended, and the MD5 of that text is added as "wirelesscode"; for {a=1, b=""} only "a=1"
	 * plus the suffix is hashed, so the server must see the same order.
	 */
	public static List<NameValuePair> formatMD5(Map<String, String> data) {
        List<NameValuePair> rtParams = new ArrayList<NameValuePair>();
        for (Map.Entry<String, String> entry : data.entrySet()) {
            if (!StringUtils.isNullOrEmpty(entry.getValue()))
                rtParams.add(new BasicNameValuePair(entry.getKey(), entry.getValue()));
        }
        rtParams.add(new BasicNameValuePair("wirelesscode", StringUtils
                .getMD5Str(URLEncodedUtils.format(rtParams, "UTF-8") + "YOUR_SIGN_SALT")));

        return rtParams;
    }
	
	public static Header[] buildHeader(Map<String, String> data) {
	    List<Header> hlist = new ArrayList<Header>();
	    for (Map.Entry<String, String> entry : data.entrySet()) {
	        if (!StringUtils.isNullOrEmpty(entry.getValue()))
	            hlist.add(new BasicHeader(entry.getKey(), entry.getValue()));
	    }

	    // Headers keep the map's iteration order.
	    return hlist.toArray(new Header[hlist.size()]);
	}
	
	/**
	 * 获取一个测试用的HeaderIMEI信息。
	 * @return
	 */
	public static Header[] getIMEIHeaders() {
		return buildHeader("imei", "12345678910");
	}
	
	/**
	 * Returns a one-element array; name and value are passed through unchecked.
	 */
	public static Header[] buildHeader(String name, String value) {
	    List<Header> hlist = new ArrayList<Header>();
	    hlist.add(new BasicHeader(name, value));
	    return hlist.toArray(new Header[hlist.size()]);
	}
	
}
