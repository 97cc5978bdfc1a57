/*
 * Writes a string as UTF-8 to a named file in the app's cache directory, replacing any earlier
 * content.
 */
package com.solvivo.home.utils;

import com.solvivo.home.SFJApplication;

import java.io.File;
import java.io.FileOutputStream;

/**
 * 把接口返回内容写到缓存目录下的文件里，便于调试；失败时不抛出。
 */
public class WriteToFile {

	public static void writeToFile(String fileName, String content) {
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(new File(SFJApplication.getInstance().getCacheDir(), fileName));
			// String.valueOf makes null content write the text "null".
			out.write(String.valueOf(content).getBytes("UTF-8"));
		} catch (Exception e) {
			UtilsLog.e("WriteToFile", e.toString());
		} finally {
			// Closing runs even after a failed write, so the file is not left open.
			try {
				if (out != null) {
					out.close();
				}
			} catch (Exception e) {
			}
		}
	}
}
