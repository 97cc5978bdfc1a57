package com.solvivo.home.utils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class StreamUtils {
	/**
	 * 读取整个输入流并返回字节数组，读完后关闭流。
	 */
	public static byte[] read(InputStream is) throws IOException {
		byte[] buffer = new byte[1024];
		int len = -1;
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		// Reads 1024-byte chunks until end of stream. If a read throws, the input stream is still closed.
		try {
			while ((len = is.read(buffer)) != -1) {
				baos.write(buffer, 0, len);
			}
			baos.close();
		} finally {
			is.close();
		}
		return baos.toByteArray();
	}

}
