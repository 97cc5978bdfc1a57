/*
 * Downloads one URL to a local file on a background thread and shows an optional progress view
 * while it runs. It reports to a FileBackDataI callback on the main thread. doInBackground checks
 * the two parameters and requires an HTTP 200 response, then creates the parent directories and
 * streams the body in 8 KB chunks. onPostExecute hides the progress view and reports the path, a
 * success flag and the caller's object. The path field is set in the background step and read
 * afterwards in onPostExecute.
 */
package com.solvivo.fileoption;

import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.solvivo.interfaces.FileBackDataI;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 下载一个文件到本地。execute 两个参数：1：url，2：本地文件路径。成功时结果为本地路径，
 * 失败时为null并删除不完整的文件；回调 onPostBack(本地路径, 是否成功, 附带对象)。
 */
public class FilePostDown extends AsyncTask<String, Void, String> {
	private FileBackDataI mBackData;
	private Object mObject;
	private View mProgressBar;// 进度条
	private String mLocalPath;
	private final String TAGS = "FilePostDown";

	public FilePostDown(FileBackDataI backData) {
		mBackData = backData;
	}

	public FilePostDown(FileBackDataI backData, View progressBar, Object object) {
		this.mBackData = backData;
		this.mProgressBar = progressBar;
		this.mObject = object;
	}

	@Override
	protected void onPreExecute() {
		if (mProgressBar != null) {
			mProgressBar.setVisibility(View.VISIBLE);
		}
		super.onPreExecute();
	}

	@Override
	protected String doInBackground(String... params) {
		if (params.length < 2 || TextUtils.isEmpty(params[0]) || TextUtils.isEmpty(params[1])) {
			return null;
		}
		// Stored in a field because onPostExecute reports this path even when the download fails;
		// it stays null when the parameters are rejected above.
		mLocalPath = params[1];
		File file = new File(mLocalPath);
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(params[0]).openConnection();
			// 连接超时8秒，读取超时30秒，与上传一致
			conn.setConnectTimeout(8000);
			conn.setReadTimeout(30000);
			// Any status other than 200, including redirects or 206, ends the task with a null
			// result before any file is created, so there is nothing to delete here.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			if (file.getParentFile() != null) {
				file.getParentFile().mkdirs();
			}
			InputStream in = conn.getInputStream();
			OutputStream out = new FileOutputStream(file);
			try {
				byte[] buffer = new byte[8192];
				int len;
				while ((len = in.read(buffer)) != -1) {
					out.write(buffer, 0, len);
				}
			} finally {
				// Both streams are closed whether or not copying succeeds; an exception from
				// either is handled by the catch below.
				out.close();
				in.close();
			}
			return mLocalPath;
		} catch (Exception e) {
			Log.e(TAGS, "文件下载出现异常=" + e.toString());
			// Removes a partly written file so that a failed download leaves nothing at the path.
			file.delete();
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	@Override
	protected void onPostExecute(String result) {
		if (mProgressBar != null) {
			mProgressBar.setVisibility(View.GONE);
		}
		// Success is judged only by the result being non-null; the reported path comes from the
		// field, not from the result.
		mBackData.onPostBack(mLocalPath, result != null, mObject);
		super.onPostExecute(result);
	}
}
