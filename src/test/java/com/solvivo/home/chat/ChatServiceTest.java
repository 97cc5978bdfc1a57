package com.solvivo.home.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.norvevel.R;
import com.solvivo.home.SFJApplication;
import com.solvivo.home.activity.ExitChatActivity;
import com.solvivo.home.activity.MainActivity;
import com.solvivo.home.chat.activity.ChatActivity;
import com.solvivo.home.chat.db.ChatDB;
import com.solvivo.home.chat.manager.tools.Chat;
import com.solvivo.home.chat.service.ChatService;
import com.solvivo.home.testsupport.AppRun;

import java.io.OutputStream;
import java.io.PrintStream;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

/**
 * The chat service and being kicked off, from the app's start against the replacement
 * chat server, with designers as other clients of it.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatServiceTest {
	private ChatDevice.Designer designer;

	@After
	public void end() throws Exception {
		ShadowLog.stream = null;
		ChatDevice.end(designer);
	}

	/** Logged in and connected from the start, a designer's message is stored, marked on the main screen and notified; the notification opens the conversation. */
	@Test
	public void messageFromDesignerIsStoredMarkedAndNotified() throws Exception {
		ChatDevice.prepare();
		MainActivity main = AppRun.launchToMain();
		ChatDevice.connected();
		designer = ChatDevice.Designer.connect("h:zhangwei");
		designer.say("chat", "您好，我是张伟", "张伟");
		final ChatDB db = ChatDB.getInstance(main);
		AppRun.waitFor("the stored message", () -> db.getAllNewCount() == 1);
		AppRun.idle();

		assertEquals(View.VISIBLE, main.findViewById(R.id.is_message_pic).getVisibility());
		NotificationManager nm = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
		assertEquals(1, shadowOf(nm).getAllNotifications().size());
		Notification n = shadowOf(nm).getAllNotifications().get(0);
		assertEquals("张伟发来1条消息", n.extras.getString(Notification.EXTRA_TITLE));
		assertEquals("您好，我是张伟", String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT)));

		// The notification's intent reaches the chat screen by its action.
		Intent open = shadowOf(n.contentIntent).getSavedIntent();
		ResolveInfo target = main.getPackageManager().resolveActivity(open, 0);
		assertNotNull(target);
		assertEquals(ChatActivity.class.getName(), target.activityInfo.name);
		open.setClassName(main, target.activityInfo.name);
		ChatDevice.front(ChatActivity.class);
		ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, open).setup().get();
		AppRun.waitFor("the conversation", () -> ((ListView) chat.findViewById(R.id.lv)).getAdapter().getCount() == 1);
		assertEquals("张伟", ((TextView) chat.findViewById(R.id.tv_head)).getText().toString());
		assertEquals("您好，我是张伟", ((Chat) ((ListView) chat.findViewById(R.id.lv)).getAdapter().getItem(0)).message);
		assertEquals(0, db.getAllNewCount());

		// Opened from the notification, Back leads to the main screen.
		chat.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		chat.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertNotNull(ChatDevice.started(MainActivity.class));
		assertTrue(chat.isFinishing());
	}

	/** The same user logs in elsewhere while the app is in front: the exit dialog, and after OK the service logs in anew. */
	@Test
	public void kickedOffInFrontShowsTheExitDialogAndRestartsTheService() throws Exception {
		ChatDevice.prepare();
		AppRun.launchToMain();
		ChatDevice.connected();
		designer = ChatDevice.Designer.connect(ChatDevice.ME);
		final Intent[] exit = new Intent[1];
		AppRun.waitFor("the exit dialog", () -> (exit[0] = ChatDevice.started(ExitChatActivity.class)) != null);
		ExitChatActivity dialog = Robolectric.buildActivity(ExitChatActivity.class, exit[0]).setup().get();
		Dialog shown = ShadowDialog.getLatestDialog();
		assertEquals("当前帐号被其它终端登陆，这个设备将置为离线状态，如非本人操作请联系客服!",
				((TextView) shown.findViewById(R.id.tv_message)).getText().toString());
		shown.findViewById(R.id.btn_one).performClick();
		AppRun.idle();
		assertTrue(dialog.isFinishing());
		assertFalse(SFJApplication.getInstance().getLoginState());
		ChatDevice.connected();
		AppRun.waitFor("the other login to be put off in turn", () -> designer.isClosed());
	}

	/** Kicked off with the app in the background: a notification instead of the dialog, and the service logs in anew. */
	@Test
	public void kickedOffInBackgroundNotifiesAndRestartsTheService() throws Exception {
		ChatDevice.prepare();
		AppRun.launchToMain();
		ChatDevice.connected();
		ChatDevice.front(android.app.Activity.class);
		designer = ChatDevice.Designer.connect(ChatDevice.ME);
		final NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
		AppRun.waitFor("the kicked-off notification", () -> shadowOf(nm).getAllNotifications().size() == 1);
		Notification n = shadowOf(nm).getAllNotifications().get(0);
		assertEquals("当前帐号被其它终端登陆，这个设备将置为离线状态，如非本人操作请联系客服",
				String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT)));
		assertEquals(MainActivity.class.getName(), shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
		ChatDevice.connected();
		AppRun.waitFor("the other login to be put off in turn", () -> designer.isClosed());
	}

	/**
	 * The reconnect schedule's first step: a dropped connection is opened again after one second.
	 * A message received before the drop was acknowledged (messageid receipt), so it is not
	 * delivered again on the new connection.
	 */
	@Test
	public void droppedConnectionIsOpenedAgainAfterOneSecond() throws Exception {
		ChatDevice.prepare();
		MainActivity main = AppRun.launchToMain();
		ChatDevice.connected();
		designer = ChatDevice.Designer.connect("h:zhaolei");
		designer.say("chat", "您好", "赵磊");
		final ChatDB db = ChatDB.getInstance(main);
		AppRun.waitFor("the stored message", () -> db.getAllNewCount() == 1);
		Thread.sleep(300);

		// The service logs its retry schedule and each connect; the clock is read as it does.
		final long[] at = new long[2];
		ShadowLog.stream = new PrintStream(OutputStream.nullOutputStream()) {
			@Override
			public void println(String line) {
				if (at[0] == 0 && line.contains("重连次数==1")) {
					at[0] = SystemClock.uptimeMillis();
				} else if (at[0] != 0 && at[1] == 0 && line.contains("初始化聊天连接")) {
					at[1] = SystemClock.uptimeMillis();
				}
			}
		};
		ChatDevice.dropConnection();
		AppRun.waitFor("the reconnect", () -> at[1] != 0 && ChatService.isConnect);
		assertTrue("the first retry one second after the drop: " + (at[1] - at[0]), at[1] - at[0] >= 1000 && at[1] - at[0] < 1100);
		assertEquals(1, ChatService.count);

		designer.say("chat", "刚才网络断了吗", "赵磊");
		AppRun.waitFor("the next message", () -> db.getAllNewCount() >= 2);
		Thread.sleep(300);
		AppRun.idle();
		assertEquals(2, db.getAllNewCount());
	}

	/** The chat service's receivers: without a network the service stops; when the network is back it runs and connects again. */
	@Test
	public void networkLossStopsTheServiceAndItsReturnStartsIt() throws Exception {
		ChatDevice.prepare();
		Application app = RuntimeEnvironment.getApplication();
		AppRun.launchToMain();
		ChatDevice.connected();
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo wifi = cm.getActiveNetworkInfo();
		shadowOf(cm).setActiveNetworkInfo(null);
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		AppRun.idle();
		assertNull("stopped", ChatDevice.services());

		shadowOf(cm).setActiveNetworkInfo(wifi);
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		AppRun.idle();
		assertNotNull("started", ChatDevice.connected());
	}
}
