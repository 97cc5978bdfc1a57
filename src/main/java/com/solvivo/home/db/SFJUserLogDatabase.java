/*
 * Stores the ids of praised pictures in a one-column table, picturepraise, in its own file,
 * sfjusrlog.db. SetPicturePraise adds a row for a picture id, and isPraiseByCurrentPicture reports
 * whether any row with that id exists. Both go through open(), which fills the mSqLiteDatabase
 * field shared by all callers of the single instance.
 */
package com.solvivo.home.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 这里提供本地数据库访问和关闭的方法
 */
public class SFJUserLogDatabase extends SQLiteOpenHelper {
	
	/** 这是数据库的名称 */
	private static final String SFJ_USER_DATABASE_NAME = "sfjusrlog.db";
	/** 这里是数据库版本号 */
	private static final int SFJ_USER_DATABASE_VERSION = 1;
	/** SQLiteDatabase数据库操作句柄 */
	SQLiteDatabase mSqLiteDatabase;
	/** 单例模式,这是当前类的实例对象 */
	private static SFJUserLogDatabase instance;

	/**
	 * 获取数据库操作类的实例对象,单例模式
	 * 
	 * @param context
	 *            结合数据库的上下文
	 * @return 返回当前数据库操作类的实例对象
	 */
	public static synchronized SFJUserLogDatabase getInstance(Context context) {
		if (instance == null) {
			instance = new SFJUserLogDatabase(context);
		}
		return instance;
	}

	/**
	 * 继承父类的构造方法
	 * 
	 * @param contxt
	 */
	private SFJUserLogDatabase(Context contxt) {
		super(contxt, SFJ_USER_DATABASE_NAME, null, SFJ_USER_DATABASE_VERSION);
	}

	/**
	 * 继承父类的onCreate()方法,当需要数据库的时候系统会创建数据库,
	 * 但是使用该方法需要先调用getWritableDatabase()或者getReadableDatabase()方法!
	 * 
	 * @param db
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		// 创建新数据库的时候, 直接开始创建表
		createCityTable(db);
	}

	/**
	 * 这里方法是允许对数据库的访问处理,通过getWritableDatabase方法获取到数据库对象
	 */
	public void open() {
		// Reopens only when no database is held or the held one was closed. A failure leaves the
		// field unchanged, and the next query's exception is caught by the calling method.
		if (mSqLiteDatabase == null || !mSqLiteDatabase.isOpen()) {
			try {
				// 获取数据库对象,控制数据的读写
				mSqLiteDatabase = getWritableDatabase();
			} catch (Exception e) {
			}
		}
	}

	/**
	 * 这个方法是关闭对数据库的访问,当然本方法的调用必须是数据库存在的情况下才能调用的,不然就会出现异常(null.close())
	 */
	@Override
	public void close() {
		if (mSqLiteDatabase != null) {
			mSqLiteDatabase.close();
		}
	}

	/**
	 * 获取当前时候,pictureid是否存在一条记录
	 * 
	 * @param picId
	 *            图片的id名称
	 * @return 返回true是有,false为没有
	 */
	public boolean isPraiseByCurrentPicture(String picId) {
		boolean hasColumnName = false;
		try {
			open();
			// 如果count的数量大于0,则表示存在,否则不存在
			Cursor cursor = mSqLiteDatabase.rawQuery("select count(*) as ct from picturepraise where pictureid=?", new String[] { picId });
			// 将当前表格的计数保证给count变量
			int count = 0;
			// count(*) always yields one row, so moveToNext succeeds on a working query. An id
			// stored twice gives a count of 2 and still means true. Any failure returns false.
			if (cursor.moveToNext()) {
				count = cursor.getInt(cursor.getColumnIndex("ct"));
			}
			if (count > 0) {
				hasColumnName = true;
			} else {
				hasColumnName = false;
			}
			if (cursor != null) {
				cursor.close();
			}
			return hasColumnName;
		} catch (Exception e) {
		}
		return hasColumnName;
	}

	/**
	 * 插入一条元素到数据库
	 * 
	 * @param picId
	 *            图片的名称
	 */
	public void SetPicturePraise(String picId) {
		try {
			open();
			Cursor cursor = mSqLiteDatabase.rawQuery("select count(*) from picturepraise where pictureid=?", new String[] { picId });
			while (cursor.moveToNext()) {
			}
			if (cursor != null) {
				cursor.close();

			}
			// Inserts on every call without checking for an existing row, so praising one picture
			// twice stores two rows. isPraiseByCurrentPicture only tests count > 0, so its answer
			// stays the same.
			mSqLiteDatabase.execSQL("insert into picturepraise(pictureid) values(?)", new Object[] { picId });
		} catch (Exception e) {
		}
	}

	/**
	 * 创建表格方法
	 * 
	 * @param db
	 *            传递数据库句柄
	 */
	private void createCityTable(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE IF NOT EXISTS picturepraise (pictureid varchar(20))");
	}

	/**
	 * 继承父类的方法,当数据库的版本需要更新,或者一些基础数据变化,就需要更新了
	 * 
	 * @param db
	 *            数据库句柄
	 * @param oldVersion
	 *            老版本号
	 * @param newVersion
	 *            新版本号
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// createCityTable uses IF NOT EXISTS, so an upgrade only creates picturepraise when it is
		// missing and keeps the stored ids.
		db.beginTransaction();
		try {
			// 调用创建表格的方法createCityTable进行创建
			createCityTable(db);
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}
}
