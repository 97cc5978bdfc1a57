/*
 * Sends GET requests through one shared async HTTP client and builds query URLs against a fixed
 * base endpoint. Each get attaches headers built from Apn.getHeads(), so Apn's static state goes
 * with every request.
 */
package com.solvivo.home.net;

import android.content.Context;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.solvivo.home.utils.RequestParamsUtils;

import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;

public class AsyncHttpRequest {
	private static final String BASE_URL = "http://app.example/http/homeservice.jsp";

    private static AsyncHttpClient client = new AsyncHttpClient();
    
    static {
    	// Runs once at class load, giving the single shared client a 10-second timeout for every
    	// request made through this class.
    	client.setTimeout(10*1000);
    } 

    public static void get(Context context,String url, Header[] headers, RequestParams params, AsyncHttpResponseHandler responseHandler) {
    	new RequestParamsUtils();
    	// The headers argument is replaced here by the ones built from Apn.getHeads().
    	headers = RequestParamsUtils.buildHeader(Apn.getHeads());
        client.get(context, url,headers, params, responseHandler);
    }


    public static String CreateUrl(String query) {
    	// Example: "a=1" and "?a=1" both give the base endpoint followed by "?a=1".
    	return query.startsWith("?") ? BASE_URL + query : BASE_URL + "?" + query;
    }
    
    public static String CreateUrl(Map<String, String> urlParams) {
    	List<NameValuePair> params;
        // RequestParamsUtils.formatMD5 supplies the pairs, which are URL-encoded as UTF-8 and
        // joined into one query string.
        params = RequestParamsUtils.formatMD5(urlParams);
        String query = URLEncodedUtils.format(params, "UTF-8");
        return CreateUrl(query);
    }
}
