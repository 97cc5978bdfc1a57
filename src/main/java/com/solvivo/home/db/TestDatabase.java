/*
 * Holds the Context given to its constructor in a private field.
 */
package com.solvivo.home.db;

import android.content.Context;

public class TestDatabase {
	private Context context;

	/**
	 * 构造方法
	 * 
	 * @param contxt
	 *            上下文
	 */
	public TestDatabase(Context contxt) {
		context = contxt;
	}
}
