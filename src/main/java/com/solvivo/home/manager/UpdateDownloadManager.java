/*
 * Downloads one file from a URL into a directory on a new thread and reports progress through
 * DownloadListener. download() names the file after the last URL segment and runs save(). On
 * success it makes the file readable by everyone and reports finish; otherwise it deletes the file
 * and reports failure. The Context given to the constructor is not kept.
 */
package com.solvivo.home.manager;

import android.content.Context;

import com.solvivo.home.utils.DownloadListener;
import com.solvivo.home.utils.UtilsLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 安装包下载器：在后台线程把url下载到 dir/url最后一段 的文件中。
 * <p>
 * 回调都在下载线程里：先onGetFileSize(总大小)，再多次onDownloadSize(已下载的累计字节数)，
 * 最后onDownloadFinish()或onDownloadFailure()二者之一，且只调一次。
 */
public class UpdateDownloadManager {
	private static final String TAG = "UpdateDownloadManager";
	/**
	 * Used for both connect and read timeouts, in milliseconds.
	 */
	private static final int TIMEOUT = 15 * 1000;

	private DownloadListener mListener;
	private String mUrl;
	private File mDir;

	public UpdateDownloadManager(Context context, DownloadListener listener, String url, File dir) {
		mListener = listener;
		mUrl = url;
		mDir = dir;
	}

	/**
	 * 开始下载，立即返回
	 */
	public void download() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Takes everything after the last slash: ".../app.apk" becomes "app.apk"; a URL
				// without a slash uses the whole string.
				File file = new File(mDir, mUrl.substring(mUrl.lastIndexOf('/') + 1));
				boolean ok;
				try {
					ok = save(file);
				} catch (Exception e) {
					UtilsLog.e(TAG, "下载失败：" + e);
					ok = false;
				}
				if (ok) {
					// 安装程序要能读到这个文件
					file.setReadable(true, false);
					mListener.onDownloadFinish();
				} else {
					// Any partial file is removed, so a failed download leaves no truncated file
					// behind.
					file.delete();
					mListener.onDownloadFailure();
				}
			}
		}).start();
	}

	/**
	 * 下载到file，返回是否完整下载
	 */
	private boolean save(File file) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(mUrl).openConnection();
		conn.setConnectTimeout(TIMEOUT);
		conn.setReadTimeout(TIMEOUT);
		// 压缩传输时拿不到文件大小
		conn.setRequestProperty("Accept-Encoding", "identity");
		InputStream in = null;
		OutputStream out = null;
		try {
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return false;
			}
			int total = conn.getContentLength();
			// An unknown length (-1) counts as failure, because completeness is judged against
			// total.
			if (total <= 0) {
				return false;
			}
			mListener.onGetFileSize(total);
			mDir.mkdirs();
			in = conn.getInputStream();
			out = new FileOutputStream(file);
			byte[] buffer = new byte[8192];
			int size = 0;
			int len;
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
				size += len;
				// Reports the running total, not the chunk size: reads of 8192, 8192 and 3616
				// bytes report 8192, 16384 and 20000.
				mListener.onDownloadSize(size);
			}
			// If the stream ends early, size is less than total, so the caller deletes the file.
			return size == total;
		} finally {
			// Exceptions from close also reach download's catch block and are reported as a
			// failure.
			if (out != null) {
				out.close();
			}
			if (in != null) {
				in.close();
			}
			conn.disconnect();
		}
	}
}
