/*
 * Wraps a single GoogleAnalyticsTracker behind static methods. The constructor gets the tracker
 * and starts a session. Page views and events are each sent on a new thread, and all of them do
 * nothing until the constructor has set tracker.
 */
package com.solvivo.home.analytic;

import android.content.Context;

import com.google.android.apps.analytics.GoogleAnalyticsTracker;
import com.solvivo.home.utils.StringUtils;

public class Analytics {
	public static final String GOOGLE_TRACKER_ID = "UA-00000000-0";
	/**
	 * Always true, so the tracker is always started.
	 */
	public static final boolean falg = true;
	public static GoogleAnalyticsTracker tracker = null;

	public Analytics(Context mContext) {
		if (falg) {
			tracker = GoogleAnalyticsTracker.getInstance();
			tracker.startNewSession(GOOGLE_TRACKER_ID, 30, mContext);
		}
	}

	public static void showPageView(final String name) {
		if (!StringUtils.isNullOrEmpty(name) && tracker != null) {
			new Thread(new Runnable() {
				public void run() {
					tracker.trackPageView(name);
				}
			}).start();
		}
	}

	/**
	 * 第一个参数表示Event的主要对象，一般为用户操作的主要对象，如：收藏、广场、app 第二个参数表示Event的动作，如：点击、拖动Slider
	 * 第三个参数表示Event的标签，如收藏、搜索；可写成"标签,值"的形式指定权重 第四个参数表示Event的权重(值)
	 */
	public static void trackEvent(final String Category, final String Action,
			String Label) {
		int Value = 1;
		// A label such as "搜索,5" is split into label "搜索" and value 5; if the part after the comma
		// isn't a number, the value stays 1.
		if (Label.indexOf(",") > -1) {
			try {
				Value = Integer.parseInt(Label.split(",")[1]);
			} catch (Exception e) {
			}
			Label = Label.split(",")[0];
		}
		final String la = Label;
		final int va = Value;
		// Events with an empty category are dropped.
		if (!StringUtils.isNullOrEmpty(Category) && tracker != null) {

			new Thread(new Runnable() {
				public void run() {
					tracker.trackEvent(Category, Action, la, va);
				}
			}).start();
		}

	}

	/**
	 * 第一个参数表示Event的主要对象，一般为用户操作的主要对象，如：收藏、广场、app 第二个参数表示Event的动作，如：点击、拖动Slider
	 * 第三个参数表示Event的标签，如收藏、搜索 第四个参数表示Event的权重(值)
	 */
	public static void trackEvent(final String Category, final String Action,
			final String Label, final int value) {
		if (!StringUtils.isNullOrEmpty(Category) && tracker != null) {

			new Thread(new Runnable() {
				public void run() {
					tracker.trackEvent(Category, Action, Label, value);
				}
			}).start();
		}

	}

	public static void trackEvent(final String Label) {
		if (tracker != null) {
			new Thread(new Runnable() {
				public void run() {
					// Uses a fixed category and action with a value of 1.
					tracker.trackEvent("主页", "点击", Label, 1);
				}
			}).start();
		}
	}

	/**
	 * Unlike the tracking calls, this runs on the caller's thread.
	 */
	public static void dispatch() {
		if (falg && tracker != null) {
			tracker.dispatch();
		}
	}

	public static void stopSession() {
		if (falg && tracker != null) {
			tracker.stopSession();
		}
	}
}
