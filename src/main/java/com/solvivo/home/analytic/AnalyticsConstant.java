/*
 * String constants for analytics event actions.
 */
package com.solvivo.home.analytic;

public class AnalyticsConstant {
	/**
	 * 滑动
	 */
	public final static String SLIDE = "滑动";
	/**
	 * 点击事件
	 */
	public final static String CLICKER = "点击";
}
