/*
 * Keeps a local SQLite cache of lookup lists in one table per list: tags, cities, room types, home
 * styles, designer services and styles, and three foreman lists. A dataconfig table holds an
 * expiry time per table name. Each set method replaces a table's rows, then rewrites that table's
 * dataconfig row with the current time plus APPConfiguration.EXPIR_TIME in milliseconds. isExpires
 * compares that stored value with the clock. Each get and set method first calls open(), which
 * fills the mSqLiteDatabase field shared by all users of the single instance. Failures are caught:
 * set methods return silently, and list getters return null.
 */
package com.solvivo.home.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.solvivo.home.manager.APPConfiguration;
import com.solvivo.home.model.City;
import com.solvivo.home.model.DesignerService;
import com.solvivo.home.model.DesignerStyle;
import com.solvivo.home.model.ForemanCitys;
import com.solvivo.home.model.ForemanJobAge;
import com.solvivo.home.model.ForemanPraise;
import com.solvivo.home.model.HomeStyle;
import com.solvivo.home.model.IdeabooksTag;
import com.solvivo.home.model.RoomType;
import com.solvivo.home.utils.UtilsLog;

import java.util.ArrayList;
import java.util.List;

/**
 * 描述：提供访问和关闭数据库的方法。
 */
public class DataResourceDatabase extends SQLiteOpenHelper {
	private static final String TAG = "DataResourceDatabase";
	/** 这是数据库名称 */
	private static final String SFJ_UPDATE_DATABASE_NAME = "sfjdatasource.db";
	/** 这是数据库版本 */
	private static final int SFJ_UPDATE_DATABASE_VERSION = 2;
	/** 这是操作数据库的SQlite文件 */
	SQLiteDatabase mSqLiteDatabase;
	/** 这是声明数据库操作类实例对象这是单例模式 */
	private static DataResourceDatabase instance;

	/**
	 * 创建数据库操作类实例对象的方法
	 * 
	 * @param context
	 * @return 当前数据库操作类的实例对象
	 */
	public static synchronized DataResourceDatabase getInstance(Context context) {
		// Lazily builds the one shared helper. The Context passed on the first call is the one
		// kept, and later calls get the same object whatever Context they pass. The method is
		// synchronized so two threads cannot both see null and build two helpers.
		if (instance == null) {
			instance = new DataResourceDatabase(context);
		}
		return instance;
	}

	/**
	 * 继承父类的构造方法
	 * 
	 * @param contxt
	 */
	private DataResourceDatabase(Context contxt) {
		// Opens or creates sfjdatasource.db at version 2. When the file on disk has a lower
		// version, SQLiteOpenHelper calls onUpgrade before handing out the database.
		super(contxt, SFJ_UPDATE_DATABASE_NAME, null, SFJ_UPDATE_DATABASE_VERSION);
	}

	/**
	 * 继承父类的创建方法
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		// 当需要创建数据库的时候,直接调用创建城市数据库表
		createCityTable(db);
	}

	/**
	 * 获取对数据库操作的SQLiteDatabase对象
	 */
	public void open() {
		// Reuses the held database while it is open, so a call after close() reopens it here. If
		// getWritableDatabase throws, the field keeps its old value, which may be null or closed.
		// The caller's next query then throws and lands in that caller's catch block.
		if (mSqLiteDatabase == null || !mSqLiteDatabase.isOpen()) {
			try {
				mSqLiteDatabase = getWritableDatabase();
			} catch (Exception e) {
			}
		}
	}

	/**
	 * 关闭数据库操作对象
	 */
	@Override
	public void close() {
		// Closes the held database but keeps the reference, so the next open() sees it is not open
		// and fetches a fresh one.
		if (mSqLiteDatabase != null) {
			mSqLiteDatabase.close();
		}
	}

	/**
	 * 从数据库中检索标签，根据level等级，查找其下的标签，如果没有对应的等级或其下的标签，返回为空。有几个参数是提供参考的,根据级别获取集合
	 * 
	 * @param parentID
	 *            这是父类的ID
	 * @param level
	 *            这是标签等级值
	 */
	public List<IdeabooksTag> getTags(int parentID, int level) {
		// Returns an empty list when no row matches and null when opening or querying throws, so
		// callers must handle both.
		List<IdeabooksTag> tags = new ArrayList<IdeabooksTag>();
		try {
			open();
			Cursor cursor;
			// 如果标签是由子集标签，则先查level
			if (level == 1) {
				// For level 1, parentID is ignored and every level-1 row is returned. For any
				// other level, only rows whose ParentTagID equals parentID come back; for example,
				// getTags(7, 2) returns the level-2 tags under tag 7.
				cursor = mSqLiteDatabase.rawQuery("select * from tags where level= ?", new String[] { String.valueOf(level) });
			} else {
				// 这个是直接获取level 和 parentID 的根据级别与subID获取集合
				cursor = mSqLiteDatabase.rawQuery("select * from tags where level= ? and ParentTagID=?", new String[] { String.valueOf(level), String.valueOf(parentID) });
			}
			// 这是循环遍历了Ideabooks的标签
			while (cursor.moveToNext()) {
				// Only tagid, tagname and islast are copied back, although setTags also stores the
				// tagid1-3, tagname1-3, level and ParentTagID columns.
				IdeabooksTag tag = new IdeabooksTag();
				// 这个是获取对应的表格列编号
				tag.tagid = cursor.getString(cursor.getColumnIndex("tagid"));
				tag.tagname = cursor.getString(cursor.getColumnIndex("tagname"));
				tag.islast = cursor.getString(cursor.getColumnIndex("islast"));
				tags.add(tag);
			}
			if (cursor != null) {
				cursor.close();
			}
			return tags;
		} catch (Exception e) {
			tags = null;
		}
		return tags;
	}

	/**
	 * 根据表名判断是否过期 true 为 未过期 false为过期
	 * 
	 * @param tableName
	 *            表名
	 */
	public boolean isExpires(String tableName) {
		// True means the cached table is still fresh: a dataconfig row for tableName holds an
		// expiry in milliseconds later than now. No row, a past time, or a value Long.parseLong
		// cannot read all give false. For example, a stored expires of "1000" with a current time
		// of 2000 gives false.
		String expires = "";
		boolean result = false;
		boolean isexpires = false;
		try {
			open();
			// 通过查询数据配置表，检查过期时间是否有效
			Cursor cursor = mSqLiteDatabase.rawQuery("select expires from dataconfig where tablename=?", new String[] { String.valueOf(tableName) });
			// 如果过期时间有效，则将标识了一个true值
			while (cursor.moveToNext()) {
				expires = cursor.getString(cursor.getColumnIndex("expires"));
				long expir = Long.parseLong(expires);
				// If one table has several rows, any single future expiry is enough to return
				// true. The set methods delete the old row before inserting, so normally there is
				// only one.
				if (System.currentTimeMillis() < expir) {
					isexpires = true;
				}
			}
			if (cursor != null) {
				cursor.close();
			}
			return isexpires;
		} catch (Exception e) {
			// A parse failure or a database error gives false, the same answer as an expired
			// table.
			return result;
		}

	}

	/**
	 * 插入标签
	 * 
	 * @param tags
	 *            以集合的方式添加元素
	 */
	public void setTags(List<IdeabooksTag> tags) {
		try {
			open();
			// The delete, every insert and the dataconfig rewrite share one transaction.
			// endTransaction in the finally block commits them only if setTransactionSuccessful
			// was reached; otherwise all are rolled back together.
			mSqLiteDatabase.beginTransaction();
			try {
				// 首先删除表中原有数据
				mSqLiteDatabase.execSQL("delete from tags");
				int f = 0;
				// 遍历参数的集合tag，将对应的值都插入数据库表
				for (IdeabooksTag tag : tags) {
					String sql = "insert into tags(tagid,tagname,tagid1,tagname1,tagid2,tagname2,tagid3,tagname3,level,islast,ParentTagID) values(?,?,?,?,?,?,?,?,?,?,?)";
					// If an insert throws, the method stops here without writing a new expiry, the
					// old rows are kept, and the exception is not reported.
					mSqLiteDatabase.execSQL(sql, new Object[] { tag.tagid, tag.tagname, tag.tagid1, tag.tagname1, tag.tagid2, tag.tagname2, tag.tagid3, tag.tagname3, tag.level, tag.islast, tag.ParentTagID });
					f++;
				}
				// 将表格的更新时间添加进缓存中，有效期为一天
				mSqLiteDatabase.execSQL("delete from dataconfig where tablename='tags'");
				// The expiry is stored as a decimal string of epoch milliseconds, now plus
				// APPConfiguration.EXPIR_TIME, and isExpires parses it back with Long.parseLong.
				// Deleting the old row first keeps one dataconfig row per table name.
				mSqLiteDatabase.execSQL("insert into dataconfig(tablename,expires)values('tags',?)", new Object[] { String.valueOf(System.currentTimeMillis() + APPConfiguration.EXPIR_TIME) });
				mSqLiteDatabase.setTransactionSuccessful();
			} finally {
				mSqLiteDatabase.endTransaction();
			}
		} catch (Exception e) {
		}
	}

	/**
	 * 设置设计师风格表
	 */
	public void setDesignerStyle(List<DesignerStyle> styles) {
		// Follows the same replace-then-stamp order as setTags but without a transaction, so each
		// statement commits on its own. If an insert throws, the rows already inserted stay, the
		// dataconfig row keeps its previous expiry, and the exception is dropped. An empty list
		// clears the table and still stamps a fresh expiry.
		try {
			open();
			mSqLiteDatabase.execSQL("delete from designerstyle");
			for (DesignerStyle style : styles) {
				String sql = "insert into designerstyle(id,name) values(?,?)";
				mSqLiteDatabase.execSQL(sql, new Object[] { style.ID, style.Name });
			}
			mSqLiteDatabase.execSQL("delete from dataconfig where tablename='designerstyle'");
			mSqLiteDatabase.execSQL("insert into dataconfig(tablename,expires)values('designerstyle',?)", new Object[] { String.valueOf(System.currentTimeMillis() + APPConfiguration.EXPIR_TIME) });
		} catch (Exception e) {
		}
	}

	/**
	 * 设置设计师服务表
	 */
	public void setDesignerservice(List<DesignerService> services) {
		// Same steps as setDesignerStyle, writing each ID and Name into designerservice.
		try {
			open();
			mSqLiteDatabase.execSQL("delete from designerservice");
			for (DesignerService service : services) {
				String sql = "insert into designerservice(id,name) values(?,?)";
				mSqLiteDatabase.execSQL(sql, new Object[] { service.ID, service.Name });
			}
			mSqLiteDatabase.execSQL("delete from dataconfig where tablename='designerservice'");
			mSqLiteDatabase.execSQL("insert into dataconfig(tablename,expires)values('designerservice',?)", new Object[] { String.valueOf(System.currentTimeMillis() + APPConfiguration.EXPIR_TIME) });
		} catch (Exception e) {
		}
	}

	/**
	 * 获取设计师服务
	 */
	public List<DesignerService> getDesignerServices() {
		List<DesignerService> designerServices = new ArrayList<DesignerService>();
		try {
			open();
			// No ORDER BY is given, so list order is whatever SQLite returns. An empty table gives
			// an empty list and any failure gives null.
			Cursor cursor = mSqLiteDatabase.rawQuery("select * from designerservice", null);
			while (cursor.moveToNext()) {
				DesignerService designerService = new DesignerService();
				designerService.ID = cursor.getString(cursor.getColumnIndex("id"));
				designerService.Name = cursor.getString(cursor.getColumnIndex("name"));
				designerServices.add(designerService);
			}
			if (cursor != null) {
				cursor.close();
			}
			return designerServices;
		} catch (Exception e) {
			designerServices = null;
		}
		return designerServices;
	}

	/**
	 * 获取设计师风格
	 */
	public List<DesignerStyle> getDesignerStyles() {
		List<DesignerStyle> designerStyles = new ArrayList<DesignerStyle>();
		try {
			open();
			Cursor cursor = mSqLiteDatabase.rawQuery("select * from designerstyle", null);
			while (cursor.moveToNext()) {
				DesignerStyle designerStyle = new DesignerStyle();
				designerStyle.ID = cursor.getString(cursor.getColumnIndex("id"));
				designerStyle.Name = cursor.getString(cursor.getColumnIndex("name"));
				designerStyles.add(designerStyle);
			}
			if (cursor != null) {
				cursor.close();
			}
			return designerStyles;
		} catch (Exception e) {
			designerStyles = null;
		}
		return designerStyles;
	}

	/**
	 * 添加城市表
	 * 
	 * @param citys
	 *            传递要添加数据的对象
	 */
	public void setCitys(List<City> citys) {
		try {
			UtilsLog.e("city", "DataResourceDatabase: 插入城市数据库, 设置城市表.");
			open();
			// The whole city table is cleared before the new list is written, so cities absent
			// from citys disappear from the cache.
			mSqLiteDatabase.execSQL("delete from city");
			for (City city : citys) {
				mSqLiteDatabase.execSQL("insert into city(cityid,cityname) values(?,?)", new Object[] { city.CityID, city.CityName });
			}
			mSqLiteDatabase.execSQL("delete from dataconfig where tablename='city'");
			mSqLiteDatabase.execSQL("insert into dataconfig(tablename,expires)values('city',?)", new Object[] { String.valueOf(System.currentTimeMillis() + APPConfiguration.EXPIR_TIME) });
		} catch (Exception e) {
		}
	}

	/**
	 * 获取所有市表，获取所有的所在城市数据到List
	 * 
	 * @return 返回获取到的集合
	 */
	public List<City> getCity() {
		UtilsLog.e("city", "DataResourceDatabasegetCity()");
		UtilsLog.e("city", "DataResourceDatabase: 开始获取城市列表到List里面, 查询数据库语句.");
		List<City> citys = new ArrayList<City>();
		try {
			open();
			// DISTINCT merges rows equal in both cityid and cityname, so a city inserted twice is
			// listed once. ORDER BY rowid returns the rest in the order setCitys inserted them.
			Cursor cursor = mSqLiteDatabase.rawQuery("select distinct * from city order by rowid", null);
			while (cursor.moveToNext()) {
				City city = new City();
				city.CityID = cursor.getString(cursor.getColumnIndex("cityid"));
				city.CityName = cursor.getString(cursor.getColumnIndex("cityname"));
				citys.add(city);
			}
			if (cursor != null) {
				cursor.close();
			}
			// 打印读取到的城市
			for (City city : citys) {
				UtilsLog.e("city", city.CityName + city.CityID);
			}
			return citys;
		} catch (Exception e) {
			citys = null;
		}
		return citys;
	}

	/**
	 * 添加风格表
	 * 
	 * @param homeStyles
	 *            要添加的集合元素
	 */
	public void setHomeStyle(List<HomeStyle> homeStyles) {
		try {
			open();
			mSqLiteDatabase.execSQL("delete from homestyle");
			for (HomeStyle style : homeStyles) {
				mSqLiteDatabase.execSQL("insert into homestyle(styleid,stylename) values(?,?)", new Object[] { style.StyleID, style.StyleName });
			}
			mSqLiteDatabase.execSQL("delete from dataconfig where tablename='homestyle'");
			mSqLiteDatabase.execSQL("insert into dataconfig(tablename,expires)values('homestyle',?)", new Object[] { String.valueOf(System.currentTimeMillis() + APPConfiguration.EXPIR_TIME) });
		} catch (Exception e) {
		}
	}

	/**
	 * 获取风格表
	 */
	public List<HomeStyle> getHomeStyle() {
		List<HomeStyle> styles = new ArrayList<HomeStyle>();
		try {
			open();
			// DISTINCT drops rows repeated in both styleid and stylename, and no order is
			// specified.
			Cursor cursor = mSqLiteDatabase.rawQuery("select distinct * from homestyle", null);
			while (cursor.moveToNext()) {
				HomeStyle style = new HomeStyle();
				style.StyleID = cursor.getString(cursor.getColumnIndex("styleid"));
				style.StyleName = cursor.getString(cursor.getColumnIndex("stylename"));
				styles.add(style);
			}
			if (cursor != null) {
				cursor.close();
			}
			return styles;
		} catch (Exception e) {
			styles = null;
		}
		return styles;
	}

	/**
	 * 添加房间房型表
	 * 
	 * @param rommTypes
	 *            要添加的集合元素
	 */
	public void setRoomType(List<RoomType> rommTypes) {
		try {
			open();
			mSqLiteDatabase.execSQL("delete from roomtype");
			for (RoomType type : rommTypes) {
				// Each RoomType fills roomtypeid and roomtypename, the same two columns
				// getRoomType reads back.
				mSqLiteDatabase.execSQL("insert into roomtype(roomtypeid,roomtypename) values(?,?)", new Object[] { type.RoomTypeID, type.RoomTypeName });
			}
			mSqLiteDatabase.execSQL("delete from dataconfig where tablename='roomtype'");
			mSqLiteDatabase.execSQL("insert into dataconfig(tablename,expires)values('roomtype',?)", new Object[] { String.valueOf(System.currentTimeMillis() + APPConfiguration.EXPIR_TIME) });
		} catch (Exception e) {
		}
	}

	/**
	 * 获取房型表
	 */
	public List<RoomType> getRoomType() {
		List<RoomType> types = new ArrayList<RoomType>();
		try {
			open();
			Cursor cursor = mSqLiteDatabase.rawQuery("select distinct * from roomtype", null);
			while (cursor.moveToNext()) {
				RoomType type = new RoomType();
				type.RoomTypeID = cursor.getString(cursor.getColumnIndex("roomtypeid"));
				type.RoomTypeName = cursor.getString(cursor.getColumnIndex("roomtypename"));
				types.add(type);
			}
			if (cursor != null) {
				cursor.close();
			}
			return types;
		} catch (Exception e) {
			types = null;
		}
		return types;
	}

	/**
	 * 向ForemanJobAges表添加数据
	 * 
	 * @param fjaList
	 *            添加集合元素
	 */
	public void setForemanJobAges(List<ForemanJobAge> fjaList) {
		try {
			open();
			mSqLiteDatabase.execSQL("delete from foremanJobAges");
			for (ForemanJobAge type : fjaList) {
				// The foreman lists reuse generic id and name columns: WorkYearsID goes to id and
				// WorkYearsName to name. getForemanJobAges maps them back the same way.
				mSqLiteDatabase.execSQL("insert into foremanJobAges(id,name) values(?,?)", new Object[] { type.WorkYearsID, type.WorkYearsName });
			}
			mSqLiteDatabase.execSQL("delete from dataconfig where tablename='foremanJobAges'");
			mSqLiteDatabase.execSQL("insert into dataconfig(tablename,expires)values('foremanJobAges',?)", new Object[] { String.valueOf(System.currentTimeMillis() + APPConfiguration.EXPIR_TIME) });
		} catch (Exception e) {
		}
	}

	/**
	 * 获取掌柜工作年龄表数据
	 */
	public List<ForemanJobAge> getForemanJobAges() {
		List<ForemanJobAge> types = new ArrayList<ForemanJobAge>();
		try {
			open();
			Cursor cursor = mSqLiteDatabase.rawQuery("select distinct * from foremanJobAges", null);
			while (cursor.moveToNext()) {
				ForemanJobAge type = new ForemanJobAge();
				type.WorkYearsID = cursor.getString(cursor.getColumnIndex("id"));
				type.WorkYearsName = cursor.getString(cursor.getColumnIndex("name"));
				types.add(type);
			}
			if (cursor != null) {
				cursor.close();
			}
			return types;
		} catch (Exception e) {
			types = null;
		}
		return types;
	}

	/**
	 * 向ForemanPraise表添加数据
	 * 
	 * @param fpList
	 *            添加的集合元素
	 */
	public void setForemanPraise(List<ForemanPraise> fpList) {
		try {
			open();
			mSqLiteDatabase.execSQL("delete from foremanPraise");
			for (ForemanPraise type : fpList) {
				// KoubeiID and KoubeiName are stored in the id and name columns, matching
				// getForemanPraise.
				mSqLiteDatabase.execSQL("insert into foremanPraise(id,name) values(?,?)", new Object[] { type.KoubeiID, type.KoubeiName });
			}
			mSqLiteDatabase.execSQL("delete from dataconfig where tablename='foremanPraise'");
			mSqLiteDatabase.execSQL("insert into dataconfig(tablename,expires)values('foremanPraise',?)", new Object[] { String.valueOf(System.currentTimeMillis() + APPConfiguration.EXPIR_TIME) });
		} catch (Exception e) {
		}
	}

	/**
	 * 获取掌柜口碑内容
	 */
	public List<ForemanPraise> getForemanPraise() {
		List<ForemanPraise> types = new ArrayList<ForemanPraise>();
		try {
			open();
			Cursor cursor = mSqLiteDatabase.rawQuery("select distinct * from foremanPraise", null);
			while (cursor.moveToNext()) {
				ForemanPraise type = new ForemanPraise();
				type.KoubeiID = cursor.getString(cursor.getColumnIndex("id"));
				type.KoubeiName = cursor.getString(cursor.getColumnIndex("name"));
				types.add(type);
			}
			if (cursor != null) {
				cursor.close();
			}
			return types;
		} catch (Exception e) {
			types = null;
		}
		return types;
	}

	/**
	 * 获取所有市表，获取所有的所在城市数据到List
	 * 
	 * @return 返回获取到的集合
	 */
	public List<ForemanCitys> getForemanCitys() {
		List<ForemanCitys> types = new ArrayList<ForemanCitys>();
		try {
			open();
			// foremanCity has a single name column, so only CityName is filled on each
			// ForemanCitys read back.
			Cursor cursor = mSqLiteDatabase.rawQuery("select distinct * from foremanCity", null);
			while (cursor.moveToNext()) {
				ForemanCitys type = new ForemanCitys();
				type.CityName = cursor.getString(cursor.getColumnIndex("name"));
				types.add(type);
			}
			if (cursor != null) {
				cursor.close();
			}
			return types;
		} catch (Exception e) {
			types = null;
		}
		return types;
	}

	/**
	 * 向ForemanCity表添加数据
	 * 
	 * @param fcList
	 *            添加的集合数据
	 */
	public void setForemanForemanCitys(List<ForemanCitys> fcList) {
		try {
			open();
			mSqLiteDatabase.execSQL("delete from foremanCity");
			for (ForemanCitys type : fcList) {
				// Only CityName is written, so no other field of ForemanCitys survives a round
				// trip.
				mSqLiteDatabase.execSQL("insert into foremanCity(name) values(?)", new Object[] { type.CityName });
			}
			mSqLiteDatabase.execSQL("delete from dataconfig where tablename='foremanCity'");
			mSqLiteDatabase.execSQL("insert into dataconfig(tablename,expires)values('foremanCity',?)", new Object[] { String.valueOf(System.currentTimeMillis() + APPConfiguration.EXPIR_TIME) });
		} catch (Exception e) {
		}
	}

	/** 这是创建数据库表的方法 */
	private void createCityTable(SQLiteDatabase db) {
		// 创建数据配置表
		db.execSQL("CREATE TABLE IF NOT EXISTS dataconfig (tablename varchar(20),expires varchar(30))");
		// 创建标签表
		db.execSQL("CREATE TABLE IF NOT EXISTS tags (tagid INTEGER,tagname varchar(30),tagid1 INTEGER,tagname1 varchar(30),tagid2 INTEGER,tagname2 varchar(30),tagid3 INTEGER,tagname3 varchar(30),level INTEGER,islast INTEGER,ParentTagID INTEGER)");
		// 创建城市表
		db.execSQL("CREATE TABLE IF NOT EXISTS city (cityid varchar(10),cityname varchar(30))");
		// 创建房间类型表
		db.execSQL("CREATE TABLE IF NOT EXISTS roomtype (roomtypeid varchar(10),roomtypename varchar(20))");
		// 创建风格表
		db.execSQL("CREATE TABLE IF NOT EXISTS homestyle (styleid varchar(10),stylename varchar(20))");
		// 创建设计师服务表
		db.execSQL("CREATE TABLE IF NOT EXISTS designerservice (id varchar(10),name varchar(20))");
		// 创建设计师风格表
		db.execSQL("CREATE TABLE IF NOT EXISTS designerstyle (id varchar(10),name varchar(20))");
		// 创建掌柜工作年限表
		db.execSQL("CREATE TABLE IF NOT EXISTS foremanJobAges (id varchar(10),name varchar(20))");
		// 创建掌柜口碑表
		db.execSQL("CREATE TABLE IF NOT EXISTS foremanPraise (id varchar(10),name varchar(20))");
		// 创建掌柜城市表
		db.execSQL("CREATE TABLE IF NOT EXISTS foremanCity (name varchar(20))");
	}

	/**
	 * 数据库更新调用该方法 创建城市表
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// 调用数据库，并开始事物执行
		db.beginTransaction();
		// Runs createCityTable inside a transaction. Every statement there uses IF NOT EXISTS, so
		// an upgrade only adds tables missing from the old file. Existing tables, their columns
		// and their cached rows stay as they were, whatever oldVersion and newVersion are.
		try {
			// 调用创建城市表方法
			createCityTable(db);
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}
}
