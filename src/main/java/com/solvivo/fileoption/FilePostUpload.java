/*
 * Uploads one local file to a URL as a multipart POST on a background thread, then reports the
 * outcome to a FileBackDataI callback on the UI thread. The caller passes the URL and the file
 * path, in that order, to execute(). The constructors can also supply extra headers, a view that
 * is shown while the upload runs, and an object that is handed back to the callback unchanged.
 * doInBackground returns the response body only for HTTP 200. A non-200 status, an exception or
 * missing parameters give null, and onPostExecute reports null as a failure.
 */
package com.solvivo.fileoption;

import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.solvivo.interfaces.FileBackDataI;

import java.io.File;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.ContentBody;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;
import org.apache.http.util.EntityUtils;

public class FilePostUpload extends AsyncTask<String, Void, String> {
	private Map<String, String> mHeader;
	private FileBackDataI mBackData;
	private Object mObject;
	private View mProgressBar;//进度条
	private final String TAGS = "FilePostUpload";
	public FilePostUpload(FileBackDataI backData, Map<String, String> header){
		mBackData = backData;
		mHeader = header;
	}
	
	public FilePostUpload(FileBackDataI backData, Map<String, String> header, Object object){
		this.mBackData = backData;
		this.mHeader= header;
		this.mObject = object;
	}
	
	public FilePostUpload(FileBackDataI backData, Map<String, String> header, View progressBar, Object object){
		this.mBackData = backData;
		this.mHeader= header;
		this.mObject = object;
		this.mProgressBar = progressBar;
	}
	@Override
	protected String doInBackground(String... params) {
		String result = null;
		// With fewer than two params, or an empty URL or path, no request is made. Null goes to
		// onPostExecute, which reports failure.
		if (params.length<2 || TextUtils.isEmpty(params[0]) || TextUtils.isEmpty(params[1])) {
			return result;
		} else {//需要参数，1：url，2：fileName

			Log.e(TAGS, "上传的参数为：" + params[0]+"~~~"+params[1]);
			HttpClient httpClient = new DefaultHttpClient();
			try {
				HttpContext localContext = new BasicHttpContext();
				// Timeouts are in milliseconds: 8000 allows 8 seconds to connect, and the 30000
				// below allows 30 seconds of silence while reading.
				httpClient.getParams().setParameter("http.connection.timeout",
						8000);
				httpClient.getParams().setParameter("http.socket.timeout",
						30000);
				HttpPost post = new HttpPost(params[0]);
				post.setHeader("ContentType", "multipart/form-data");
				post.setHeader("enctype", "multipart/form-data");
				if (mHeader!=null) {
					Set<Entry<String, String>> entrySet = mHeader.entrySet();
					for (Entry<String, String> entry : entrySet) {
						// addHeader appends rather than replaces, so a map key equal to one of the
						// two headers above produces a second header of that name.
						post.addHeader(entry.getKey(), entry.getValue());
					}
				}
				MultipartEntity reqEntity = new MultipartEntity();
				ContentBody body = new FileBody(new File(params[1]));
				// The file is sent under the form field name "data". An unreadable path fails
				// inside execute, is caught below and leaves result null.
				reqEntity.addPart("data", body);
				post.setEntity(reqEntity);
				HttpResponse response = httpClient.execute(post,
						localContext);
				// Only status 200 yields a body. A 201 or a 500, for example, leaves result null
				// and is reported as a failure, even if the server sent content.
				if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
					Log.e(TAGS, "上传返回OK：");
					result = EntityUtils.toString(response.getEntity());
				}
			} catch (Exception e) {
				Log.e(TAGS, "图片上传出现异常="+e.toString());
			} finally {
				// Each task builds its own client, and this shutdown runs on both success and
				// failure to release that client's connections.
				httpClient.getConnectionManager().shutdown();
			}
			return result;
		}
	}

	@Override
	protected void onPreExecute() {
		// The view is only set by the four-argument constructor. onPreExecute runs on the UI
		// thread before doInBackground starts.
		if (mProgressBar!=null) {
			mProgressBar.setVisibility(View.VISIBLE);
		}
		super.onPreExecute();
	}
	
	@Override
	protected void onPostExecute(String result) {
		if (mProgressBar!=null) {
			mProgressBar.setVisibility(View.GONE);
		}
		Log.e(TAGS, "上传运行到onPostExecute，结果是"+result);
		// A non-empty body counts as success. A null or empty body is passed on with false.
		// mBackData is used without a null check, so every caller must supply one.
		if (!TextUtils.isEmpty(result)) {
			mBackData.onPostBack(result, true, mObject);
		}else {
			mBackData.onPostBack(result, false, mObject);
		}
		super.onPostExecute(result);
	}
	
}
