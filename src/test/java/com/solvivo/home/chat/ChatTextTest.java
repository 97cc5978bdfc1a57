/*
 * Runs end-to-end text chat scenarios under Robolectric. Each test calls ChatDevice.prepare,
 * launches to the main screen with AppRun and usually waits on ChatDevice.connected. It then
 * connects designer clients that send to this device's user or read what it sends. Results are
 * read back through the chat screen's list rows, ChatDB's unread counts and failure checks,
 * notifications, badges and toasts. Delivery runs off the test thread, so each step that depends
 * on the server polls a condition with AppRun.waitFor instead of asserting at once.
 */
package com.solvivo.home.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.norvevel.R;
import com.solvivo.home.activity.MainActivity;
import com.solvivo.home.chat.activity.ChatActivity;
import com.solvivo.home.chat.activity.ChatListActivity;
import com.solvivo.home.chat.db.ChatDB;
import com.solvivo.home.chat.manager.tools.Chat;
import com.solvivo.home.chat.service.ChatService;
import com.solvivo.home.testsupport.AppRun;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Text chat with a designer and the chat list, from the app's start against the
 * replacement chat server, with designers as other clients of it.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatTextTest {
	/**
	 * Taken from ChatDevice so the greeting a newly opened chat sends can be compared with what
	 * the designer receives and with the rows shown.
	 */
	static final String GREETING = ChatDevice.GREETING;
	/**
	 * Each test sets the clients it connects here, so that end can hand them on; a test that
	 * connects only one, or none, leaves the others null.
	 */
	private ChatDevice.Designer designer, other;

	/**
	 * Runs after every test, passed or failed, so clients from a failed test are also handed to
	 * ChatDevice.end.
	 */
	@After
	public void end() throws Exception {
		ChatDevice.end(designer, other);
	}

	/** The designer connects and says 第1条..第25条, all stored before a chat opens. */
	private ChatDB sendHistory(Activity main, String id, String name) throws Exception {
		// The designer connects first, so the server has this sender before any of the 25 messages
		// goes out.
		designer = ChatDevice.Designer.connect(id);
		// 25 messages plus the greeting the chat adds make 26 rows, six more than the first page
		// of 20, which is what the history paging test needs.
		for (int i = 1; i <= 25; i++) {
			designer.say("chat", "第" + i + "条", name);
		}
		final ChatDB db = ChatDB.getInstance(main);
		// Returns only once all 25 are stored unread, so a chat opened afterwards finds the whole
		// history in the table.
		AppRun.waitFor("the stored history", () -> db.getAllNewCount() == 25);
		return db;
	}

	/**
	 * Returns the activity of the controller ChatDevice.openChat builds; a test that must pause
	 * and resume the chat calls ChatDevice.openChat itself to keep the controller.
	 */
	static ChatActivity openChat(Activity from, String designer, String designerName) {
		return ChatDevice.openChat(from, designer, designerName).get();
	}

	static ListView rows(ChatActivity chat) {
		return ChatDevice.rows(chat);
	}

	/**
	 * Row i of the adapter as a Chat, in the order shown: row 0 is the oldest row loaded and the
	 * last index is the newest.
	 */
	static Chat row(ChatActivity chat, int i) {
		return ChatDevice.row(chat, i);
	}

	/** A finger drags the list down slowly (to its top) and lets go. */
	static void dragDown(ListView list) {
		// Every event shares the down time t and the moves are 50 ms apart, so the gesture is a
		// slow drag rather than a quick fling.
		long t = android.os.SystemClock.uptimeMillis();
		float x = list.getWidth() / 2f;
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 10, 0));
		// 40 moves of 60 px carry the finger 2400 px downward in total, from y 10 to y 2410.
		for (int i = 1; i <= 40; i++) {
			list.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 50, MotionEvent.ACTION_MOVE, x, 10 + i * 60, 0));
		}
		// The lift comes at 41 × 50 + 500 = 2550 ms after the down, 550 ms after the last move, at
		// the same point as that move, so the finger stops before it lets go.
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 41 * 50 + 500, MotionEvent.ACTION_UP, x, 10 + 40 * 60, 0));
	}

	/** A finger drags the list up (to its end) and lets go. */
	static void dragUp(ListView list) {
		long t = android.os.SystemClock.uptimeMillis();
		// The drag starts 10 px above the list's bottom edge and moves upward with the same steps
		// and timing as dragDown.
		float x = list.getWidth() / 2f, y = list.getHeight() - 10;
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		for (int i = 1; i <= 40; i++) {
			list.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 50, MotionEvent.ACTION_MOVE, x, y - i * 60, 0));
		}
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 41 * 50 + 500, MotionEvent.ACTION_UP, x, y - 40 * 60, 0));
	}

	/**
	 * The greeting and a typed message reach the designer and are confirmed; the designer's
	 * answer shows. After a drop two texts fail: each row keeps its own text and mark, also when the
	 * chat is shown again, and the second one's resend reaches the designer.
	 */
	@Test
	public void textReachesTheDesignerAndTheAnswerShows() throws Exception {
		ChatDevice.prepare();
		MainActivity main = AppRun.launchToMain();
		ChatDevice.connected();
		// The designer must be connected before the chat opens, because opening sends the
		// greeting, which is the first message designer.next reads.
		designer = ChatDevice.Designer.connect("h:zhangwei");
		final ChatActivity chat = openChat(main, "h:zhangwei", "张伟");
		assertEquals(GREETING, designer.next("chat").get("message"));

		((TextView) chat.findViewById(R.id.et_keywored)).setText("请问全案设计怎么收费？");
		chat.findViewById(R.id.btn_sub).performClick();
		// next blocks for the next "chat" message, here the typed text, as a map of its fields.
		Map<String, String> got = designer.next("chat");
		assertEquals("请问全案设计怎么收费？", got.get("message"));
		// The "form" field holds the sender id, which must be this device's user.
		assertEquals(ChatDevice.ME, got.get("form"));
		final ChatDB db = ChatDB.getInstance(main);
		// Row 0 is the greeting and row 1 the typed text; the wait ends when ChatDB no longer
		// reports either messagekey as failed, that is, once both receipts have been recorded.
		AppRun.waitFor("the receipts", () -> !db.isFail(row(chat, 0).messagekey) && !db.isFail(row(chat, 1).messagekey));
		// A successful send also clears the input box.
		assertEquals("", ((TextView) chat.findViewById(R.id.et_keywored)).getText().toString());

		designer.say("chat", "您好，全案设计每平米300元起", "张伟");
		AppRun.waitFor("the answer", () -> rows(chat).getAdapter().getCount() == 3);
		assertEquals("您好，全案设计每平米300元起", row(chat, 2).message);
		// isComMsg 1 marks a row that came from the other side.
		assertEquals(Integer.valueOf(1), row(chat, 2).isComMsg);
		// A message arriving for the chat that is open is stored already read, so the unread total
		// stays 0 and no notification is posted.
		assertEquals("read while the chat is open", 0, db.getAllNewCount());
		NotificationManager nm = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
		assertEquals("no notification over the open chat", 0, shadowOf(nm).getAllNotifications().size());

		ChatDevice.dropConnection();
		// Waits until the service reports itself offline, so the two texts below are sent while no
		// connection exists.
		AppRun.waitFor("the drop", () -> !ChatService.isConnect);
		for (String text : new String[] { "第一条", "第二条" }) {
			((TextView) chat.findViewById(R.id.et_keywored)).setText(text);
			chat.findViewById(R.id.btn_sub).performClick();
		}
		// Both new rows, 3 and 4, must get the failure mark "2" in their own row, with their own
		// text unchanged.
		AppRun.waitFor("the failure marks", () -> "2".equals(row(chat, 3).falg) && "2".equals(row(chat, 4).falg));
		assertEquals("第一条", row(chat, 3).message);
		assertEquals("第二条", row(chat, 4).message);
		// The resend is tried only after the service has connected again by itself.
		AppRun.waitFor("the reconnect", () -> ChatService.isConnect);
		// getView builds a fresh view for row 4 and taps its failure icon, which resends that
		// row's text, the second one.
		rows(chat).getAdapter().getView(4, null, rows(chat)).findViewById(R.id.iv_fail).performClick();
		assertEquals("第二条", designer.next("chat").get("message"));
		AppRun.waitFor("the receipt", () -> !db.isFail(row(chat, 4).messagekey));
		// Only row 4 was resent; row 3 keeps its mark "2", so one row's resend must leave the
		// other alone.
		assertEquals("2", row(chat, 3).falg);

		chat.findViewById(R.id.btn_back).performClick();
		// Robolectric only records the activities an app starts, so the chat list is built here by
		// hand, and it reads its conversations from the database.
		ListView lv = (ListView) Robolectric.buildActivity(ChatListActivity.class).setup().get().findViewById(R.id.lv);
		AppRun.waitFor("the conversation", () -> lv.getAdapter().getCount() == 1);
		lv.performItemClick(null, 0, 0);
		// The chat started by the list click is built from its recorded intent, so the rows below
		// are loaded again from stored state.
		final ChatActivity again = Robolectric.buildActivity(ChatActivity.class, ChatDevice.started(ChatActivity.class)).setup().get();
		AppRun.waitFor("the rows", () -> rows(again).getAdapter().getCount() == 5);
		// Row 3, never resent, shows its failure icon again; row 4, acknowledged after its resend,
		// shows none.
		assertEquals(View.VISIBLE, rows(again).getAdapter().getView(3, null, rows(again)).findViewById(R.id.iv_fail).getVisibility());
		assertEquals(View.INVISIBLE, rows(again).getAdapter().getView(4, null, rows(again)).findViewById(R.id.iv_fail).getVisibility());
	}

	/** A message the server does not confirm within 10 s gets the failure mark; tapping it sends it again. */
	@Test
	public void unconfirmedMessageIsMarkedFailedAndResent() throws Exception {
		ChatDevice.prepare();
		MainActivity main = AppRun.launchToMain();
		// The chat opens before the service has connected: the greeting goes nowhere.
		final ChatActivity chat = openChat(main, "h:lina", "李娜");
		AppRun.waitFor("the greeting row", () -> rows(chat).getChildCount() == 1);
		final View fail = rows(chat).getChildAt(0).findViewById(R.id.iv_fail);
		// Right after the send no mark is shown; the failure check runs later.
		assertEquals(View.INVISIBLE, fail.getVisibility());
		// The child view is looked up again on each poll, because the list can rebuild its row
		// views in the meantime.
		AppRun.waitFor("the failure mark", () -> rows(chat).getChildAt(0).findViewById(R.id.iv_fail).getVisibility() == View.VISIBLE);
		// The failure also shows a toast.
		assertEquals("消息发送失败，请稍后重试！", ShadowToast.getTextOfLatestToast());

		ChatDevice.connected();
		designer = ChatDevice.Designer.connect("h:lina");
		// With the service connected and the designer present, tapping the mark resends the failed
		// greeting, which is the next message the designer reads.
		rows(chat).getChildAt(0).findViewById(R.id.iv_fail).performClick();
		assertEquals(GREETING, designer.next("chat").get("message"));
		final ChatDB db = ChatDB.getInstance(main);
		AppRun.waitFor("the receipt", () -> !db.isFail(row(chat, 0).messagekey));
		// Lets the main thread update the list after the receipt, so the row's icon can be
		// checked.
		AppRun.idle();
		assertEquals(View.INVISIBLE, rows(chat).getChildAt(0).findViewById(R.id.iv_fail).getVisibility());
	}

	/** A text sent without the chat service fails; the page reloads (pause, resume) before the 10 s check, which marks the row without a crash. */
	@Test
	public void failedSendAfterAReloadIsMarked() throws Exception {
		// Uncaught exceptions on any thread go into this list instead of being lost with their
		// thread, and the handler in place before is restored in finally.
		final List<Throwable> crashes = new ArrayList<Throwable>();
		Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler((t, e) -> crashes.add(e));
		try {
			ChatDevice.prepare();
			MainActivity main = AppRun.launchToMain();
			ChatDevice.connected();
			sendHistory(main, "h:zhaolei", "赵磊");
			// The chat service ends: what is sent now is not delivered.
			ChatDevice.end();
			// The controller is kept so the test can pause and resume this chat.
			ActivityController<ChatActivity> controller = ChatDevice.openChat(main, "h:zhaolei", "赵磊");
			final ChatActivity chat = controller.get();
			// 25 stored messages plus the greeting give 26 rows; the first page holds 20.
			AppRun.waitFor("the first page", () -> rows(chat).getAdapter().getCount() == 20);
			((TextView) chat.findViewById(R.id.et_keywored)).setText("第一条");
			chat.findViewById(R.id.btn_sub).performClick();
			// The sent text is added as a 21st row at once, before any answer or failure.
			assertEquals(21, rows(chat).getAdapter().getCount());
			// Pausing and resuming reloads the page: the newest 20 rows again, 21 → 20, with the
			// text just sent last, as row 19.
			controller.pause().resume();
			AppRun.waitFor("the reloaded page", () -> rows(chat).getAdapter().getCount() == 20 && "第一条".equals(row(chat, 19).message));
			// The failure check, started before the reload, must still mark that text's row as it
			// appears after the reload.
			AppRun.waitFor("the failure mark", () -> "2".equals(row(chat, 19).falg));
			// Waits until no thread has a frame of a class nested in ChatActivity on its stack,
			// that is, until the delayed check has returned, so that a crash from it would already
			// be in the list.
			AppRun.waitFor("the failure check's end", () -> Thread.getAllStackTraces().keySet().stream()
					.noneMatch(t -> Arrays.toString(t.getStackTrace()).contains(ChatActivity.class.getName() + "$")));
			assertEquals("消息发送失败，请稍后重试！", ShadowToast.getTextOfLatestToast());
			// "[]" is an empty list's text, so any collected exception fails this assertion and
			// its message is shown.
			assertEquals("[]", crashes.toString());
		} finally {
			Thread.setDefaultUncaughtExceptionHandler(before);
		}
	}

	/** Older history loads when the list is scrolled to the top; unread counts from another designer; the contacts popup switches the chat. */
	@Test
	public void historyPagesAndContactsSwitchTheChat() throws Exception {
		ChatDevice.prepare();
		MainActivity main = AppRun.launchToMain();
		ChatDevice.connected();
		final ChatDB db = sendHistory(main, "h:wangqiang", "王强");
		final ChatActivity chat = openChat(main, "h:wangqiang", "王强");
		AppRun.waitFor("the first page", () -> rows(chat).getAdapter().getCount() == 20);
		// Of the 26 rows, the newest 20 are messages 7 to 25 and the greeting, so row 0 is message
		// 7.
		assertEquals("第7条", row(chat, 0).message);
		dragDown(rows(chat));
		// Dragging to the top loads the 6 older rows ahead of the first page: 20 + 6 = 26, with
		// message 1 at row 0 and the greeting still last at row 25.
		AppRun.waitFor("the older page", () -> rows(chat).getAdapter().getCount() == 26);
		assertEquals("第1条", row(chat, 0).message);
		assertEquals(GREETING, row(chat, 25).message);

		other = ChatDevice.Designer.connect("h:liuyang");
		other.say("chat", "您好，我是刘洋", "刘洋");
		other.say("chat", "有需要随时联系我", "刘洋");
		final TextView badge = (TextView) chat.findViewById(R.id.tv_new_message);
		// The second designer's two messages stay out of the open chat and are counted on its
		// badge, which shows 2.
		AppRun.waitFor("the unread badge", () -> badge.getVisibility() == View.VISIBLE && "2".equals(badge.getText().toString()));
		chat.findViewById(R.id.btn_right1).performClick();
		// btn_right1 opens a popup window, and the application shadow returns the latest one,
		// whose content holds the contacts list.
		final ListView contacts = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.lv_pop_top);
		// Only one contact is listed: the designer of the open chat is not offered as a contact to
		// switch to.
		AppRun.waitFor("the contacts", () -> contacts.getAdapter() != null && contacts.getAdapter().getCount() == 1);
		View contact = contacts.getAdapter().getView(0, null, contacts);
		assertEquals("刘洋", ((TextView) contact.findViewById(R.id.chat_name)).getText().toString());
		assertEquals("2", ((TextView) contact.findViewById(R.id.message_icon)).getText().toString());
		contacts.performItemClick(contact, 0, 0);
		// The same activity switches to the other conversation, so its list now shows that
		// conversation's two rows.
		AppRun.waitFor("the other chat", () -> rows(chat).getAdapter().getCount() == 2);
		assertEquals("刘洋", ((TextView) chat.findViewById(R.id.tv_head)).getText().toString());
		assertEquals("有需要随时联系我", row(chat, 1).message);
		// Opening that conversation marks it read, so the badge is hidden and the unread total
		// drops to 0.
		AppRun.waitFor("the badge gone", () -> badge.getVisibility() == View.GONE);
		assertEquals(0, db.getAllNewCount());
	}

	/** The chat list from My Home: one row per designer with its unread count; a row opens its chat; a long press deletes it. */
	@Test
	public void chatListShowsOpensAndDeletesConversations() throws Exception {
		ChatDevice.prepare();
		MainActivity main = AppRun.launchToMain();
		ChatDevice.connected();
		designer = ChatDevice.Designer.connect("h:chenjing");
		designer.say("chat", "您好，我是陈静", "陈静");
		designer.say("chat", "软装可以先看案例", "陈静");
		other = ChatDevice.Designer.connect("h:zhaolei");
		other.say("chat", "别墅项目欢迎咨询", "赵磊");
		final ChatDB db = ChatDB.getInstance(main);
		// Three unread messages: two from the first designer and one from the second.
		AppRun.waitFor("the stored messages", () -> db.getAllNewCount() == 3);

		((ListView) main.findViewById(R.id.left_drawer)).performItemClick(null, 7, 0);
		AppRun.idle();
		// AppRun.top gives the fragment on top of the section, whose view holds the unread total,
		// 3 across both designers.
		View home = AppRun.top(AppRun.section(main)).getView();
		assertEquals("3", ((TextView) home.findViewById(R.id.tv_red)).getText().toString());
		home.findViewById(R.id.rl_free_counsel).performClick();
		// The tap only records the ChatListActivity intent; the test puts that activity in front
		// and builds it from the intent.
		Intent open = ChatDevice.started(ChatListActivity.class);
		assertNotNull(open);
		ChatDevice.front(ChatListActivity.class);
		final ChatListActivity chats = Robolectric.buildActivity(ChatListActivity.class, open).setup().get();
		final ListView lv = (ListView) chats.findViewById(R.id.lv);
		// One row per designer, whatever the number of messages, so 3 messages give 2 rows.
		AppRun.waitFor("the conversations", () -> lv.getAdapter().getCount() == 2);
		View first = lv.getAdapter().getView(0, null, lv), second = lv.getAdapter().getView(1, null, lv);
		// The most recent conversation comes first: the second designer wrote last, so it is row 0
		// with count 1; row 1 has count 2 and shows its latest message.
		assertEquals("赵磊", ((TextView) first.findViewById(R.id.tv_name)).getText().toString());
		assertEquals("1", ((TextView) first.findViewById(R.id.tv_pic)).getText().toString());
		assertEquals("陈静", ((TextView) second.findViewById(R.id.tv_name)).getText().toString());
		assertEquals("2", ((TextView) second.findViewById(R.id.tv_pic)).getText().toString());
		assertEquals("软装可以先看案例", ((TextView) second.findViewById(R.id.tv_message)).getText().toString());

		lv.performItemClick(second, 1, 0);
		Intent chat = ChatDevice.started(ChatActivity.class);
		// The chat is started with the designer's id in "to" and their name in "toagentname".
		assertEquals("h:chenjing", chat.getStringExtra("to"));
		assertEquals("陈静", chat.getStringExtra("toagentname"));

		// A finger holds the first row for a second and lifts: the menu, and no chat.
		long t = SystemClock.uptimeMillis();
		// The press is placed at the middle of the first row's height, at x 10, inside that row.
		float y = lv.getChildAt(0).getHeight() / 2f;
		lv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, y, 0));
		// Idling between down and up lets the list's pending long press run while the finger is
		// still down.
		AppRun.idle();
		lv.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 10, y, 0));
		AppRun.idle();
		assertNull("a long press opens no chat", ChatDevice.started(ChatActivity.class));
		// Menu item 1 deletes the pressed conversation.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		AppRun.idle();
		assertEquals(1, lv.getAdapter().getCount());
		assertEquals("h:chenjing", ((Chat) lv.getAdapter().getItem(0)).tousername);
		// The deleted conversation held one unread message, so the total drops from 3 to 2 and
		// only the other designer's row remains.
		assertEquals(2, db.getAllNewCount());
		assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
	}

	/** Chat list paging, reached from the notification for many designers: scrolled to the end, the next page joins the first. */
	@Test
	public void chatListNextPageJoinsTheFirst() throws Exception {
		ChatDevice.prepare();
		MainActivity main = AppRun.launchToMain();
		ChatDevice.connected();
		// 21 designers, one message each, one more than the chat list's page of 20.
		ChatDevice.Designer[] designers = new ChatDevice.Designer[21];
		for (int i = 1; i <= 21; i++) {
			designers[i - 1] = ChatDevice.Designer.connect("h:designer" + i);
			designers[i - 1].say("chat", "您好" + i, "设计师" + i);
		}
		final ChatDB db = ChatDB.getInstance(main);
		AppRun.waitFor("the stored messages", () -> db.getAllNewCount() == 21);
		// These clients are not in the designer fields that end receives, so the test closes them
		// itself.
		for (ChatDevice.Designer d : designers) {
			d.closeBlocking();
		}
		AppRun.idle();
		NotificationManager nm = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification n = shadowOf(nm).getAllNotifications().get(0);
		// A single notification sums them all, 21 contacts and 21 messages, and with several
		// contacts it opens the chat list rather than a chat.
		assertEquals("21个联系人发来21条消息", String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT)));
		Intent open = shadowOf(n.contentIntent).getSavedIntent();
		assertEquals(ChatListActivity.class.getName(), open.getComponent().getClassName());
		ChatDevice.front(ChatListActivity.class);
		final ChatListActivity chats = Robolectric.buildActivity(ChatListActivity.class, open).setup().get();
		final ListView lv = (ListView) chats.findViewById(R.id.lv);
		AppRun.waitFor("the first page", () -> lv.getAdapter().getCount() == 20);
		dragUp(lv);
		// Dragging to the end of the list adds the 21st conversation after the first 20.
		AppRun.waitFor("the next page", () -> lv.getAdapter().getCount() == 21);
		// Most recent first: the last designer to send is row 0 and the first is row 20.
		assertEquals("h:designer21", ((Chat) lv.getAdapter().getItem(0)).tousername);
		assertEquals("h:designer1", ((Chat) lv.getAdapter().getItem(20)).tousername);
	}
}
