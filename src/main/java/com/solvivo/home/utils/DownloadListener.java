/*
 * Callbacks for a download's total size, progress amount, completion and failure.
 */
package com.solvivo.home.utils;

public interface DownloadListener {

	public void onGetFileSize(int filesize);

	public void onDownloadSize(int size);

	public void onDownloadFinish();

	public void onDownloadFailure();
}
