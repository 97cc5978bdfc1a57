/*
 * Gives one shared entry point to both SQLite helpers. getInstance builds a single object that
 * keeps the first Context passed in. Each getter fetches its helper's own singleton with that
 * Context on first use, then returns the cached reference.
 */
package com.solvivo.home.db;

import android.content.Context;

/**
 * 1.这个类提供访问和关闭数据库的方法 2.这点封装数据库只是简单的封装,如果需要操作数据库，你可以添加相关方法
 */
public class SFJDatabaseHelp {
	/** 这是结合当前的上下文获取当前数据库的操作句柄 */
	private Context context;
	/** 这是数据配置库 */
	private DataResourceDatabase resourceDatabase;
	/** 这是专门用户收藏的用户数据库log */
	private SFJUserLogDatabase userLogDatabase;
	/** 这是实现单例模式的实例对象 */
	private static SFJDatabaseHelp instance;

	/**
	 * 创建数据库帮助对象
	 * 
	 * @param contxt
	 *            通过参数传递上下文
	 */
	private SFJDatabaseHelp(Context contxt) {
		context = contxt;
	}

	/**
	 * 获取当此类的实例对象，进行单例模式的设置
	 * 
	 * @param contxt
	 *            需要上下文
	 * @return 返回当前帮助类的实例对象
	 */
	public static synchronized SFJDatabaseHelp getInstance(Context contxt) {
		if (instance == null) {
			instance = new SFJDatabaseHelp(contxt);
		}
		return instance;
	}

	/**
	 * 获取数据配置相关的数据库对象
	 * 
	 * @return 返回当前数据库操作类的实例对象
	 */
	public DataResourceDatabase getResourceDatabaseInstance() {
		// DataResourceDatabase.getInstance already returns one shared object, so this field only
		// saves repeated synchronized calls.
		if (resourceDatabase == null) {
			resourceDatabase = DataResourceDatabase.getInstance(context);
		}
		return resourceDatabase;
	}

	/**
	 * 获取用户操作相关的操作类的实例对象
	 * 
	 * @return 返回当前数据库操作类的实例对象
	 */
	public SFJUserLogDatabase getUserLogDatabaseInstance() {
		if (userLogDatabase == null) {
			userLogDatabase = SFJUserLogDatabase.getInstance(context);
		}
		return userLogDatabase;
	}

}
