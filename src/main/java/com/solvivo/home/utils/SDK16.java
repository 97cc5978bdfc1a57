package com.solvivo.home.utils;

import android.annotation.TargetApi;
import android.os.Build;
import android.view.View;

/**
 * 本类存放一些低版本Android中没有的API调用。
 * 需要以API 16及以上编译。
 */
@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
public class SDK16 {
	
	/**
	 * view类的这个方法在16才有实现。
	 * @param view View instance this method should be invoked on
	 * @param r The task that will be run
	 * @see View#postOnAnimation(Runnable)
	 */
	public static void postOnAnimation(View view, Runnable r) {
		// Callers must check for API 16 or higher first, because older devices lack this method.
		view.postOnAnimation(r);
	}
	
}
