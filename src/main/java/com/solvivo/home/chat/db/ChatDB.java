/*
 * Stores chat messages in one SQLite table and serves the queries the chat screens use: paged
 * message history, one summary row per conversation, image lists, unread counts and send-state
 * updates. A single instance owns a helper built on the application context, and each call gets
 * the database from that helper. Conversations are keyed by user_key. Summaries are derived from
 * the latest row of each key, so inserting or deleting messages needs no separate summary update.
 * Unread rows carry state 1, and updateState clears them for one conversation.
 */
package com.solvivo.home.chat.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.solvivo.home.chat.manager.tools.Chat;

import java.util.ArrayList;
import java.util.Collections;

/**
 * 聊天数据库（表 chat）的读写。state 为 1 的行是未读的收到消息；falg 为发送状态：
 * "0" 待发送，"1" 已发送/已上传，"2" 失败，"100" 图片上传中，空为图片尚未上传。
 */
public class ChatDB {
	private static final String TABLE = "chat";
	/** 每页条数 */
	private static final int PAGE_SIZE = 20;
	private static ChatDB instance;
	private DBHelper mHelper;

	private ChatDB(Context context) {
		// Using the application context keeps the singleton from holding on to an activity.
		mHelper = new DBHelper(context.getApplicationContext());
	}

	/**
	 * 单例，整个应用共用一个数据库连接
	 */
	public static synchronized ChatDB getInstance(Context context) {
		if (instance == null) {
			// Once the instance exists, the context passed on later calls is ignored.
			instance = new ChatDB(context);
		}
		return instance;
	}

	private SQLiteDatabase getDb() {
		return mHelper.getWritableDatabase();
	}

	/**
	 * 插入一条消息，并把新行的 _id 写回 chat._id
	 */
	public void insert(Chat chat) {
		ContentValues values = new ContentValues();
		values.put("command", chat.command);
		values.put("messageid", chat.messageid);
		values.put("form", chat.form);
		values.put("sendto", chat.sendto);
		values.put("message", chat.message);
		values.put("messagetime", chat.messagetime);
		values.put("datetime", chat.datetime);
		values.put("type", chat.type);
		values.put("clienttype", chat.clienttype);
		values.put("sendtime", chat.sendtime);
		values.put("state", chat.state);
		values.put("isComMsg", chat.isComMsg);
		values.put("newcount", chat.newcount);
		values.put("username", chat.username);
		values.put("tousername", chat.tousername);
		values.put("user_key", chat.user_key);
		values.put("houseid", chat.houseid);
		values.put("agentname", chat.agentname);
		values.put("agentId", chat.agentId);
		values.put("agentcity", chat.agentcity);
		values.put("falg", chat.falg);
		values.put("messagekey", chat.messagekey);
		values.put("agenthead", chat.agenthead);
		values.put("dataname", chat.dataname);
		values.put("housetype", chat.houseType);
		values.put("videoinfo", chat.videoInfo);
		values.put("messagetype", chat.messagetype);
		values.put("toagentname", chat.toagentname);
		// SQLiteDatabase.insert returns -1 on failure, so _id is -1 when the row was not stored.
		chat._id = getDb().insert(TABLE, null, values);
	}

	/**
	 * 某个会话中 _id 小于 beforeId 的最近一页消息，按时间先后排列
	 */
	public ArrayList<Chat> getChatList(String user_key, long beforeId) {
		// Taking the newest PAGE_SIZE rows below beforeId and then reversing them gives the page
		// oldest first. For example, with ids 1 to 50 and beforeId 51, the query reads 50 down to
		// 31 and the list becomes 31 to 50; passing 31 next returns 11 to 30.
		ArrayList<Chat> list = query("select * from chat where user_key=? and _id<? order by _id desc limit " + PAGE_SIZE,
				new String[] { user_key, String.valueOf(beforeId) });
		Collections.reverse(list);
		return list;
	}

	/**
	 * 会话列表：每个会话取最新一条，_id 小于 beforeId，按 _id 倒序一页；newcount 为未读条数，有未读时 state 为 "1"
	 */
	public ArrayList<Chat> getAllList(long beforeId) {
		// The inner select picks the highest _id of each conversation, which is its newest
		// message. The outer filter and ordering page these summaries newest first, and the last
		// row's _id is the beforeId for the next page.
		return summaries("from chat c where c._id in (select max(_id) from chat group by user_key) and c._id<? order by c._id desc limit " + PAGE_SIZE,
				new String[] { String.valueOf(beforeId) });
	}

	/**
	 * 同一用户的其他联系人：除 user_key 这个会话外，每个会话取最新一条，未读数同 getAllList
	 */
	public ArrayList<Chat> getDistinctUser(String user_key) {
		// user_key 为 username + "_" + tousername + "_" + command
		return summaries("from chat c where c._id in (select max(_id) from chat where user_key<>?"
				+ " and substr(?, 1, length(username) + 1)=username || '_' group by user_key) order by c._id desc",
				new String[] { user_key, user_key });
	}

	/**
	 * 每个会话一行（调用方的 from/where 选出最新一条）；newcount 为该会话的未读条数，有未读时 state 为 "1"
	 */
	private ArrayList<Chat> summaries(String from, String[] args) {
		// The correlated count gives each conversation's unread rows, and the loop overwrites
		// newcount and state from it, so the stored values of those two columns on the summary row
		// are not used. For getDistinctUser, the substr test keeps rows whose username plus '_' is
		// a prefix of the given key: with key "u1_u2_c" and username "u1", substr yields "u1_",
		// which matches.
		Cursor cursor = getDb().rawQuery("select c.*, (select count(*) from chat u where u.user_key=c.user_key and u.state=1) as unread "
				+ from, args);
		ArrayList<Chat> list = new ArrayList<Chat>();
		try {
			// Looked up once outside the loop; toChat reads the other columns from the c.* part of
			// the same row.
			int unread = cursor.getColumnIndex("unread");
			while (cursor.moveToNext()) {
				Chat chat = toChat(cursor);
				chat.newcount = cursor.getInt(unread);
				chat.state = chat.newcount > 0 ? "1" : "0";
				list.add(chat);
			}
		} finally {
			cursor.close();
		}
		return list;
	}

	/**
	 * 会话中的图片消息，按时间先后排列
	 */
	public ArrayList<Chat> getImgList(String user_key) {
		// Ordered by ascending _id, which is the list order the album flipper indexes into.
		return query("select * from chat where user_key=? and messagetype=? order by _id", new String[] { user_key, "imgMessage" });
	}

	/**
	 * 全部未读消息条数
	 */
	public int getAllNewCount() {
		// Returns 0 when the table is empty, through queryInt.
		return queryInt("select count(*) from chat where state=1");
	}

	/**
	 * 有未读消息的联系人数
	 */
	public int getCountNewContact() {
		// Counts conversations, not messages: three unread messages in one conversation count as
		// 1.
		return queryInt("select count(distinct user_key) from chat where state=1");
	}

	/**
	 * 把会话标记为已读
	 */
	public void updateState(String user_key) {
		ContentValues values = new ContentValues();
		values.put("state", 0);
		values.put("newcount", 0);
		// Only rows that are still unread are rewritten; newcount is reset as well, although
		// summaries derive it from the count instead.
		getDb().update(TABLE, values, "user_key=? and state=1", new String[] { user_key });
	}

	/**
	 * 会话中最近一条千客/影表消息，没有时为null
	 */
	public Chat queryRecentlyQianke(String user_key) {
		ArrayList<Chat> list = query("select * from chat where user_key=? and housetype in (?,?) order by _id desc limit 1",
				new String[] { user_key, "qianke", "yingbiao" });
		// With limit 1 the list holds zero or one element.
		return list.isEmpty() ? null : list.get(0);
	}

	/**
	 * 按调用方拼好的条件取第一行的某列，没有时为null
	 * 
	 * @param table
	 *            表名
	 * @param where
	 *            where 之后的SQL（可带 order by / limit）
	 * @param colum
	 *            列名
	 */
	public String queryString(String table, String where, String colum) {
		// Only the first column of the first row is read; any order by or limit in the caller's
		// condition decides which row that is.
		Cursor cursor = getDb().rawQuery("select " + colum + " from " + table + " where " + where, null);
		try {
			return cursor.moveToFirst() ? cursor.getString(0) : null;
		} finally {
			cursor.close();
		}
	}

	/**
	 * whereColum 等于 value 的最近一行的 colum 值，没有时为null
	 * 
	 * @param orderBy
	 *            排序，null 时按 _id 倒序
	 */
	public String getWhereColum(String colum, String whereColum, String value, String orderBy) {
		// A null orderBy falls back to newest first, and the limit "1" leaves a single row for
		// moveToFirst.
		Cursor cursor = getDb().query(TABLE, new String[] { colum }, whereColum + "=?", new String[] { value }, null, null,
				orderBy == null ? "_id desc" : orderBy, "1");
		try {
			return cursor.moveToFirst() ? cursor.getString(0) : null;
		} finally {
			cursor.close();
		}
	}

	/**
	 * 修改某条消息的一列
	 */
	public void updateColum(long _id, String colum, String value) {
		ContentValues values = new ContentValues();
		values.put(colum, value);
		getDb().update(TABLE, values, "_id=?", new String[] { String.valueOf(_id) });
	}

	/**
	 * 修改某条消息的一列
	 * 
	 * @param limit
	 *            最多修改的条数，0为不限；按 _id 至多一条
	 */
	public void updateColum(long _id, String colum, String value, int limit) {
		// The limit is not passed on; an _id matches at most one row.
		updateColum(_id, colum, value);
	}

	/**
	 * 把 whereColum 等于 whereValue 的行的 colum 改为 value
	 * 
	 * @param limit
	 *            最多修改的条数，0为不限
	 */
	public void updateColum(String colum, String value, String whereColum, String whereValue, int limit) {
		ContentValues values = new ContentValues();
		values.put(colum, value);
		String where = whereColum + "=?";
		// A positive limit restricts the update, through a subquery, to at most that many matching
		// _ids; 0 or a negative value updates every matching row. For example, limit 1 with
		// whereColum messagekey gives "_id in (select _id from chat where messagekey=? limit 1)".
		if (limit > 0) {
			where = "_id in (select _id from chat where " + where + " limit " + limit + ")";
		}
		getDb().update(TABLE, values, where, new String[] { whereValue });
	}

	/**
	 * 服务器确认收到：标记为已发送
	 */
	public void updateSendSecess(String messagekey) {
		upddateSendState(messagekey, "1");
	}

	/**
	 * 修改发送状态
	 */
	public void upddateSendState(String messagekey, String falg) {
		ContentValues values = new ContentValues();
		values.put("falg", falg);
		// Every row with this messagekey gets the new state.
		getDb().update(TABLE, values, "messagekey=?", new String[] { messagekey });
	}

	/**
	 * 消息还没有被服务器确认时为true；没有这条消息时为false
	 */
	public boolean isFail(String messagekey) {
		Cursor cursor = getDb().rawQuery("select falg from chat where messagekey=?", new String[] { messagekey });
		try {
			// Only the first returned row is checked; a falg of "0", "2", "100", empty or null all
			// count as unconfirmed.
			return cursor.moveToFirst() && !"1".equals(cursor.getString(0));
		} finally {
			cursor.close();
		}
	}

	/**
	 * 删除一条消息；会话列表由剩下的消息算出，无需另外更新
	 */
	public void deleteAndUpdateTable(Chat chat) {
		// Only the chat's _id is used to pick the row.
		getDb().delete(TABLE, "_id=?", new String[] { String.valueOf(chat._id) });
	}

	/**
	 * 删除整个会话
	 */
	public void deleteUserChat(String user_key) {
		getDb().delete(TABLE, "user_key=?", new String[] { user_key });
	}

	private int queryInt(String sql) {
		Cursor cursor = getDb().rawQuery(sql, null);
		try {
			// An empty result reads as 0.
			return cursor.moveToFirst() ? cursor.getInt(0) : 0;
		} finally {
			cursor.close();
		}
	}

	private ArrayList<Chat> query(String sql, String[] args) {
		Cursor cursor = getDb().rawQuery(sql, args);
		ArrayList<Chat> list = new ArrayList<Chat>();
		try {
			// moveToNext starts before the first row, so an empty result gives an empty list.
			while (cursor.moveToNext()) {
				list.add(toChat(cursor));
			}
		} finally {
			cursor.close();
		}
		return list;
	}

	/**
	 * Expects every listed column in the cursor; both select * and the c.* of summaries provide
	 * them, and extra columns such as unread are ignored here.
	 */
	private Chat toChat(Cursor c) {
		Chat chat = new Chat();
		chat._id = c.getLong(c.getColumnIndex("_id"));
		chat.command = c.getString(c.getColumnIndex("command"));
		chat.messageid = c.getString(c.getColumnIndex("messageid"));
		chat.form = c.getString(c.getColumnIndex("form"));
		chat.sendto = c.getString(c.getColumnIndex("sendto"));
		chat.message = c.getString(c.getColumnIndex("message"));
		chat.messagetime = c.getString(c.getColumnIndex("messagetime"));
		chat.datetime = c.getString(c.getColumnIndex("datetime"));
		chat.type = c.getString(c.getColumnIndex("type"));
		chat.clienttype = c.getString(c.getColumnIndex("clienttype"));
		chat.sendtime = c.getString(c.getColumnIndex("sendtime"));
		chat.state = c.getString(c.getColumnIndex("state"));
		chat.isComMsg = c.getInt(c.getColumnIndex("isComMsg"));
		chat.newcount = c.getInt(c.getColumnIndex("newcount"));
		chat.username = c.getString(c.getColumnIndex("username"));
		chat.tousername = c.getString(c.getColumnIndex("tousername"));
		chat.user_key = c.getString(c.getColumnIndex("user_key"));
		chat.houseid = c.getString(c.getColumnIndex("houseid"));
		chat.agentname = c.getString(c.getColumnIndex("agentname"));
		chat.agentId = c.getString(c.getColumnIndex("agentId"));
		chat.agentcity = c.getString(c.getColumnIndex("agentcity"));
		chat.falg = c.getString(c.getColumnIndex("falg"));
		chat.messagekey = c.getString(c.getColumnIndex("messagekey"));
		chat.agenthead = c.getString(c.getColumnIndex("agenthead"));
		chat.dataname = c.getString(c.getColumnIndex("dataname"));
		chat.houseType = c.getString(c.getColumnIndex("housetype"));
		chat.videoInfo = c.getString(c.getColumnIndex("videoinfo"));
		chat.messagetype = c.getString(c.getColumnIndex("messagetype"));
		chat.toagentname = c.getString(c.getColumnIndex("toagentname"));
		return chat;
	}
}
