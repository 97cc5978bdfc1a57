/*
 * Creates and opens the local SQLite database "chat.db" at schema version 1, which holds two
 * tables with identical columns, "chat" and "chat_trust". onCreate builds both tables inside one
 * transaction through createChat, which calls chat once for each table name. The other helpers
 * only build SQL strings: DROP TABLE statements, a CREATE TABLE built by reflection over a class's
 * public fields, and ALTER TABLE ... ADD statements. addTableColum and addChatColum run those
 * ALTER statements only after isColumnExist reports that the column is absent.
 */
package com.solvivo.home.chat.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.lang.reflect.Field;

public class DBHelper extends SQLiteOpenHelper {
	/**
	 * Both values are passed to SQLiteOpenHelper in the constructor; raising DB_VERSION makes the
	 * framework call onUpgrade on an existing database instead of onCreate.
	 */
	public final static String DB_NAME = "chat.db";
	public final static int DB_VERSION = 1;
	private Context mContext;

	/**
	 * @param context
	 *            上下文
	 */
	public DBHelper(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
		this.mContext = context;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// The transaction commits both CREATE TABLE statements together: if the second chat call
		// throws, endTransaction runs without setTransactionSuccessful and the first table is
		// rolled back too.
		db.beginTransaction();
		try {
			createChat(db);
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		db.beginTransaction();
		try {
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	/**
	 * 给表添加一个字段
	 * 
	 * @param db
	 * @param tablename
	 * @param colum
	 */
	private void addTableColum(SQLiteDatabase db, String tablename, String colum) {
		// The existence check keeps repeated calls harmless, since SQLite rejects ALTER TABLE ADD
		// for a column name the table already has.
		if (!isColumnExist(db, tablename, colum)) {
			db.execSQL(updateBrowseHouseTable(tablename, colum));
		}
	}

	/**
	 * Uses the class's simple name as the table name, the same name createTable(Class) uses.
	 */
	private String drop(Class c) {
		return "DROP TABLE IF EXISTS " + c.getSimpleName();
	}

	private String drop(String tableName) {
		return "DROP TABLE IF EXISTS " + tableName;
	}

	/**
	 * 获取建表的SQL语句
	 * 
	 * @param c
	 * @return
	 */
	private <T> String createTable(Class<T> c) {
		return createTable(c, c.getSimpleName());
	}

	/**
	 * 获取建表的SQL语句
	 * 
	 * @param c
	 * @param tableName
	 * @return
	 */
	private <T> String createTable(Class<T> c, String tableName) {
		// Every public field that getFields returns, inherited and static ones included, becomes a
		// TEXT column, except _id and the CREATOR, CONTENTS_FILE_DESCRIPTOR and
		// PARCELABLE_WRITE_RETURN_VALUE names that Parcelable types expose.
		StringBuffer sBuffer = new StringBuffer();
		String _ID = "_ID";
		sBuffer.append("create table if not exists " + tableName
				+ " (" + _ID + " INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,");
		Field[] fileds = c.getFields();
		for (Field field : fileds) {
			if (!field.getName().equals("_id")
					&& !"CREATOR".equals(field.getName())
					&& !"CONTENTS_FILE_DESCRIPTOR".equals(field.getName())
					&& !"PARCELABLE_WRITE_RETURN_VALUE"
							.equals(field.getName())) {
				sBuffer.append(field.getName() + " TEXT,");
			}

		}
		// Every appended clause ends with a comma, so the last character is always a comma here,
		// coming from the key clause when no field qualifies. For example, fields a and b give
		// "... NOT NULL,a TEXT,b TEXT,", which becomes "... b TEXT);".
		sBuffer.deleteCharAt(sBuffer.length() - 1);
		sBuffer.append(");");
		return sBuffer.toString();
	}

	/**
	 * 判断某表的某列是否存在
	 * 
	 * @param db
	 * @param tableName
	 *            表名
	 * @param colum
	 *            列名
	 * @return
	 */
	public boolean isColumnExist(SQLiteDatabase db, String tableName,
			String colum) {
		// Reads the table's CREATE statement from sqlite_master and counts rows where that text
		// contains colum as a substring (LIKE with % on both sides, case-insensitive for ASCII). A
		// column therefore counts as present when its name appears anywhere in the statement. A
		// null tableName, or any exception such as a null colum, leaves the result false.
		boolean exist = false;
		try {
			if (tableName != null) {
				String sql = "select count(1) as c from sqlite_master where type ='table' and name = ? and sql like ?";
				Cursor cursor = db.rawQuery(sql, new String[] { tableName.trim(), "%" + colum.trim() + "%" });
				if (cursor.moveToNext()) {
					int count = cursor.getInt(0);
					if (count > 0) {
						exist = true;
					}
				}
				cursor.close();
			}
		} catch (Exception e) {

		}

		return exist;

	}

	/**
	 * Builds the same "alter table <t> add <c> varchar" statement as updateChatTable.
	 */
	private <T> String updateBrowseHouseTable(String tableName, String colum) {
		StringBuffer sBuffer = new StringBuffer();
		sBuffer.append("alter table " + tableName + " add " + colum + " varchar");
		return sBuffer.toString();
	}

	/**
	 * Both tables get the same schema from chat, so a record has the same column set in either
	 * table.
	 */
	private void createChat(SQLiteDatabase db) {
		chat(db, "chat");
		chat(db, "chat_trust");
	}

	/**
	 * Each column is checked and added separately in both tables, except agenthead, which is
	 * checked only in chat_trust. All of these columns already appear in chat's CREATE statement,
	 * so on a database created by onCreate every check finds them.
	 */
	private void addChatColum(SQLiteDatabase db) {
		if (!isColumnExist(db, "chat", "falg")) {
			db.execSQL(updateChatTable("chat", "falg"));
		}
		if (!isColumnExist(db, "chat_trust", "falg")) {
			db.execSQL(updateChatTable("chat_trust", "falg"));
		}

		if (!isColumnExist(db, "chat", "messagekey")) {
			db.execSQL(updateChatTable("chat", "messagekey"));
		}
		if (!isColumnExist(db, "chat_trust", "messagekey")) {
			db.execSQL(updateChatTable("chat_trust", "messagekey"));
		}

		if (!isColumnExist(db, "chat", "messagetype")) {
			db.execSQL(updateChatTable("chat", "messagetype"));
		}
		if (!isColumnExist(db, "chat_trust", "messagetype")) {
			db.execSQL(updateChatTable("chat_trust", "messagetype"));
		}
		if (!isColumnExist(db, "chat", "dataname")) {
			db.execSQL(updateChatTable("chat", "dataname"));
		}
		if (!isColumnExist(db, "chat_trust", "dataname")) {
			db.execSQL(updateChatTable("chat_trust", "dataname"));
		}
		if (!isColumnExist(db, "chat", "videoinfo")) {
			db.execSQL(updateChatTable("chat", "videoinfo"));
		}
		if (!isColumnExist(db, "chat_trust", "videoinfo")) {
			db.execSQL(updateChatTable("chat_trust", "videoinfo"));
		}
		if (!isColumnExist(db, "chat", "housetype")) {
			db.execSQL(updateChatTable("chat", "housetype"));
		}
		if (!isColumnExist(db, "chat_trust", "housetype")) {
			db.execSQL(updateChatTable("chat_trust", "housetype"));
		}
		if (!isColumnExist(db, "chat_trust", "agenthead")) {
			db.execSQL(updateChatTable("chat_trust", "agenthead"));
		}
	}

	private String updateChatTable(String tableName, String colum) {
		StringBuffer sBuffer = new StringBuffer();
		sBuffer.append("alter table " + tableName + " add " + colum + " varchar");
		return sBuffer.toString();
	}

	private void chat(SQLiteDatabase db, String table) {
		// The column names follow the public fields of Chat; _id is the auto-increment local key,
		// and state, isComMsg and newcount default to 0 when an insert leaves them out.
		String SQL_CHAT = "CREATE TABLE IF NOT EXISTS "
				+ table
				+ " (_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,"
				+ "command varchar(20),"
				+ "messageid varchar(20), "
				+ "form varchar(20), "
				+ "sendto varchar(20), "
				+ "message TEXT, "
				+ "messagetime varchar(30),"
				+ "datetime varchar(30),"
				+ "type varchar(30),"
				+ "clienttype varchar(30),"
				+ "sendtime varchar(30),"
				+ "state integer default 0,"
				+ "typeid varchar(20)," + "isComMsg integer default 0," + "newcount integer default 0," + "username varchar(20),"
				+ "tousername varchar(20)," + "user_key varchar(200)," + "houseid varchar(20)," + "agentname varchar(50)," + "agentId varchar(20),"
				+ "agentcity varchar(20)," + "falg varchar(4)," + "messagekey varchar(50)," + "agenthead varchar(50)," + "dataname varchar(30),"
				+ "housetype varchar(20)," + "videoinfo varchar(50)," + "messagetype varchar(50)," + "toagentname varchar(50)" + ")";
		db.execSQL(SQL_CHAT);
	}
}
