/*
 * Drives ChatDB directly on a fresh database in each test, with rows built the way the chat screen
 * builds its own messages and the service builds received ones. It checks the conversation pages
 * read backwards by _id, the per-conversation summaries with their unread counts and read marks,
 * the send state kept per messagekey, and the contact, lookup and delete queries.
 */
package com.solvivo.home.chat.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.UUID;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import android.database.DatabaseUtils;

import com.solvivo.home.chat.manager.tools.Chat;

/**
 * The chat table as ChatActivity, ChatListActivity and ChatService use it.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatDBTest {
	/**
	 * ME is the sender of own rows, the username of every row and the first part of each user_key.
	 */
	private static final String ME = "hc:imei1";
	private ChatDB db;

	@Before
	public void freshDatabase() throws Exception {
		// the singleton would keep the previous test's database open
		Field f = ChatDB.class.getDeclaredField("instance");
		f.setAccessible(true);
		f.set(null, null);
		db = ChatDB.getInstance(RuntimeEnvironment.getApplication());
	}

	/** An own message as ChatActivity.sendMessage builds it. */
	private Chat own(String to, String text) {
		Chat c = new Chat();
		c.command = "chat";
		c.form = ME;
		c.username = ME;
		c.sendto = to;
		c.tousername = to;
		// The user_key joins ME, the other id and "chat", and is the key the conversation queries
		// take.
		c.user_key = ME + "_" + to + "_chat";
		c.toagentname = to.substring(2);
		c.message = text;
		c.messagetime = "2024-05-01 10:00:00";
		c.messagekey = UUID.randomUUID().toString();
		c.falg = "0";
		return c;
	}

	/** A received message as ChatService's onMessage builds it. */
	private Chat received(String from, String text) {
		Chat c = new Chat();
		c.command = "chat";
		c.form = from;
		c.username = ME;
		c.sendto = ME;
		c.tousername = from;
		c.user_key = ME + "_" + from + "_chat";
		c.agentname = from.substring(2);
		c.toagentname = c.agentname;
		c.agentcity = "北京";
		c.message = text;
		c.isComMsg = 1;
		c.state = "1";
		c.newcount = 1;
		return c;
	}

	private Chat save(Chat c) {
		db.insert(c);
		return c;
	}

	@Test
	public void conversationPagesBackwardsByIdOldestFirst() {
		// Own rows to h:a alternate with received rows from h:b, so the query must skip the other
		// conversation's rows between them; insert gives each row a larger _id.
		long last = 0;
		for (int i = 0; i < 25; i++) {
			Chat c = save(own("h:a", "m" + i));
			assertTrue("insert sets a growing _id", c._id > last);
			last = c._id;
			save(received("h:b", "other" + i));
		}
		Chat voice = own("h:a", "");
		voice.command = "voice";
		voice.messagetype = "voiceMessage";
		voice.videoInfo = "3;5;0;0";
		save(voice);
		String key = ME + "_h:a_chat";

		// ChatActivity's first page uses the cursor 10000000, then the first row's _id
		ArrayList<Chat> page = db.getChatList(key, 10000000);
		assertEquals(20, page.size());
		assertEquals("m6", page.get(0).message);
		assertEquals("m24", page.get(18).message);
		assertEquals("3;5;0;0", page.get(19).videoInfo);
		assertEquals("voiceMessage", page.get(19).messagetype);
		assertEquals(voice._id, page.get(19)._id);
		for (int i = 1; i < page.size(); i++)
			assertTrue(page.get(i - 1)._id < page.get(i)._id);

		// The cursor is the page's first _id, so the 26 − 20 = 6 older rows, m0 to m5, come back;
		// a cursor of m0's _id then returns none.
		ArrayList<Chat> older = db.getChatList(key, page.get(0)._id);
		assertEquals(6, older.size());
		assertEquals("m0", older.get(0).message);
		assertEquals("m5", older.get(5).message);
		assertEquals(0, db.getChatList(key, older.get(0)._id).size());
	}

	@Test
	public void summariesUnreadCountsAndReadMarks() {
		// 20 own conversations are stored first, so they end up older than a, b and c in the
		// summaries.
		for (int i = 0; i < 20; i++)
			save(own("h:x" + i, "hello" + i));
		save(received("h:a", "a1"));
		save(received("h:b", "b1"));
		save(own("h:c", "c1"));
		save(received("h:a", "a2"));
		// 3 unread messages in 2 conversations: a has two and b one.
		assertEquals(3, db.getAllNewCount());
		assertEquals(2, db.getCountNewContact());

		// one row per conversation, latest first, 20 a page
		ArrayList<Chat> page = db.getAllList(1000000000);
		assertEquals(20, page.size());
		Chat a = page.get(0), c = page.get(1), b = page.get(2);
		assertEquals("a2", a.message);
		assertEquals("1", a.state);
		assertEquals(2, (int) a.newcount);
		assertEquals("c1", c.message);
		assertEquals("0", c.state);
		assertEquals("b1", b.message);
		assertEquals(1, (int) b.newcount);
		// ChatListActivity passes the last row's _id for the next page
		ArrayList<Chat> next = db.getAllList(page.get(19)._id);
		// The three left are hello2, hello1 and hello0.
		assertEquals(3, next.size());
		assertEquals("hello2", next.get(0).message);
		assertEquals("hello0", next.get(2).message);

		// opening a conversation marks it read
		db.updateState(ME + "_h:a_chat");
		// Only b's unread message is left.
		assertEquals(1, db.getAllNewCount());
		assertEquals(1, db.getCountNewContact());
		a = db.getAllList(1000000000).get(0);
		assertEquals("0", a.state);
		assertEquals(0, (int) a.newcount);
	}

	@Test
	public void sendStateFollowsTheServerAcknowledgement() {
		Chat c = save(own("h:a", "hi"));
		// A newly inserted own row, with falg "0", counts as failed until it is acknowledged.
		assertTrue("not acknowledged yet", db.isFail(c.messagekey));
		// ChatService on "messagekey=<key>"
		db.updateSendSecess(c.messagekey);
		assertFalse(db.isFail(c.messagekey));
		// resend after a failure
		db.upddateSendState(c.messagekey, "0");
		assertTrue(db.isFail(c.messagekey));
		// An unknown key is not reported as failed.
		assertFalse("no such message", db.isFail("unknown"));

		// an image being uploaded (MM_ImageView) becomes a failure when ChatActivity is destroyed
		Chat img = save(own("h:a", ""));
		db.updateColum(img._id, "falg", "100");
		// Every row whose falg is "100" becomes "2"; the text row with "0" is left alone, as rows
		// 0 and 1 show.
		db.updateColum("falg", "2", "falg", "100", 0);
		ArrayList<Chat> rows = db.getChatList(ME + "_h:a_chat", 10000000);
		assertEquals("0", rows.get(0).falg);
		assertEquals("2", rows.get(1).falg);
		// the retry clears it again
		db.updateColum(img._id, "falg", "", 1);
		assertEquals("", db.getChatList(ME + "_h:a_chat", 10000000).get(1).falg);
	}

	@Test
	public void contactsLookupsAndDeletes() {
		Chat a1 = save(received("h:a", "a1"));
		Chat a2 = save(received("h:a", "a2"));
		save(received("h:b", "b1"));
		save(own("h:c", "c1"));
		Chat other = own("h:d", "d1");
		other.username = "hl:someone";
		other.user_key = "hl:someone_h:d_chat";
		save(other);

		// contacts to switch to: this user's other conversations
		ArrayList<Chat> contacts = db.getDistinctUser(ME + "_h:a_chat");
		// ME's other conversations, latest first: c, then b; a is the one passed, and d is left
		// out because its username is another user.
		assertEquals(2, contacts.size());
		assertEquals("h:c", contacts.get(0).tousername);
		assertEquals("h:b", contacts.get(1).tousername);

		// ChatActivity.refresh and ChatService.notifi
		String key = ME + "_h:a_chat";
		// queryString takes a raw where clause, so the key is escaped with sqlEscapeString;
		// ordered by _id descending with limit 0,1, it returns a2's _id.
		assertEquals(String.valueOf(a2._id),
				db.queryString("chat", "user_key=" + DatabaseUtils.sqlEscapeString(key) + " order by _id desc limit 0,1", "_id"));
		assertEquals("北京", db.getWhereColum("agentcity", "tousername", "h:a", null));
		// Null until a row with houseType "qianke" exists; afterwards that row is returned even
		// though a later plain message follows it.
		assertNull(db.queryRecentlyQianke(key));
		Chat qk = received("h:a", "case");
		qk.houseType = "qianke";
		save(qk);
		save(received("h:a", "later"));
		assertEquals("qianke", db.queryRecentlyQianke(key).houseType);

		db.deleteAndUpdateTable(a1);
		// deleteAndUpdateTable removes the one message, so a2 becomes a's oldest row.
		assertEquals("a2", db.getChatList(key, 10000000).get(0).message);
		db.deleteUserChat(key);
		assertEquals(0, db.getChatList(key, 10000000).size());
		// After deleteUserChat removes a's whole conversation, three summaries remain, and only
		// b's message is still unread.
		assertEquals(3, db.getAllList(1000000000).size());
		assertEquals(1, db.getAllNewCount());
	}
}
