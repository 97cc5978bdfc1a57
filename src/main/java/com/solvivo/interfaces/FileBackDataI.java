package com.solvivo.interfaces;

/**
 * 文件上传、下载结束后的回调。
 */
public interface FileBackDataI {
	/**
	 * @param data 上传时为服务器返回的内容，下载时为本地文件路径
	 * @param isSuccess 是否成功
	 * @param object 调用方传入的附带对象
	 */
	void onPostBack(String data, boolean isSuccess, Object object);
}
