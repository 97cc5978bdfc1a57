package com.solvivo.home.chat;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.telephony.TelephonyManager;
import android.widget.ListView;

import com.norvevel.R;

import com.solvivo.home.activity.MainActivity;
import com.solvivo.home.chat.activity.ChatActivity;
import com.solvivo.home.chat.db.ChatDB;
import com.solvivo.home.chat.manager.tools.Chat;
import com.solvivo.home.chat.manager.tools.ChatFileCacheManager;
import com.solvivo.home.chat.manager.tools.UtilsVar;
import com.solvivo.home.chat.service.ChatService;
import com.solvivo.home.utils.UtilsLog;
import com.solvivo.home.testsupport.AppRun;
import com.solvivo.home.testsupport.TestServer;

import java.net.URI;
import java.net.URL;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.handshake.ServerHandshake;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * The device around the chat tests: its id, the task on top (the service asks the system which
 * activity is in front), the SD card, and the services the app starts and stops (Robolectric does
 * not run services by itself: they run here when the app asks for them).
 */
class ChatDevice {
	static final String IMEI = "860000000000001";
	/** The app's chat name while nobody is logged in. */
	static final String ME = "hc:" + IMEI;
	static final String GREETING = "我正在关注您的设计作品，希望和您了解更多细节";
	private static ServiceController<ChatService> service;

	/**
	 * The device before the app starts: a device id, the main screen on top, a mounted SD card.
	 * Robolectric gives each test a new application and a wiped disk while static fields stay, so
	 * the chat database and folders are opened anew, as in a new process. The app reads the SD
	 * card's state once, when UtilsLog loads (as the application starts, before a test can mount
	 * it).
	 */
	static void prepare() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId(IMEI);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		UtilsLog.hasSDcard = true;
		for (Class<?> c : new Class<?>[] { ChatDB.class, ChatFileCacheManager.class }) {
			for (java.lang.reflect.Field f : c.getDeclaredFields()) {
				if (f.getType() == c && java.lang.reflect.Modifier.isStatic(f.getModifiers())) {
					f.setAccessible(true);
					f.set(null, null);
				}
			}
		}
		front(MainActivity.class);
	}

	/** The activity the system reports on top of the running task. */
	static void front(Class<?> activity) {
		Application app = RuntimeEnvironment.getApplication();
		ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
		task.topActivity = new ComponentName(app, activity);
		List<ActivityManager.RunningTaskInfo> tasks = new ArrayList<ActivityManager.RunningTaskInfo>();
		tasks.add(task);
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(tasks);
	}

	/**
	 * Runs the app's stopService / startService requests for ChatService (stops first, as the app
	 * always asks for a stop before a start): a stop destroys the running instance, a start creates
	 * one when none runs.
	 */
	static ChatService services() {
		Application app = RuntimeEnvironment.getApplication();
		for (Intent i; (i = shadowOf(app).getNextStoppedService()) != null;) {
			if (isChat(i) && service != null) {
				service.destroy();
				service = null;
			}
		}
		for (Intent i; (i = shadowOf(app).getNextStartedService()) != null;) {
			if (isChat(i)) {
				if (service == null) {
					service = Robolectric.buildService(ChatService.class, i).create();
				}
				service.startCommand(0, 1);
			}
		}
		// The system's list of running services.
		List<ActivityManager.RunningServiceInfo> running = new ArrayList<ActivityManager.RunningServiceInfo>();
		if (service != null) {
			ActivityManager.RunningServiceInfo info = new ActivityManager.RunningServiceInfo();
			info.service = new ComponentName(app, ChatService.class);
			running.add(info);
		}
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setServices(running);
		return service == null ? null : service.get();
	}

	/** Opens the chat the way the home page's 在线咨询 does: the greeting is sent on opening. */
	static ActivityController<ChatActivity> openChat(Activity from, String designer, String designerName) {
		Intent intent = new Intent(from, ChatActivity.class);
		intent.putExtra("message", GREETING);
		intent.putExtra("send", true);
		intent.putExtra("to", designer);
		intent.putExtra("agentname", UtilsVar.nickname);
		intent.putExtra("toagentname", designerName);
		front(ChatActivity.class);
		return Robolectric.buildActivity(ChatActivity.class, intent).setup();
	}

	static ListView rows(ChatActivity chat) {
		return (ListView) chat.findViewById(R.id.lv);
	}

	static Chat row(ChatActivity chat, int i) {
		return (Chat) rows(chat).getAdapter().getItem(i);
	}

	/** Ends the running service (as the system does when the app's process goes) and the designers' sockets. */
	static void end(Designer... designers) throws Exception {
		if (service != null) {
			service.destroy();
			service = null;
		}
		services();
		for (Designer d : designers) {
			if (d != null) {
				d.closeBlocking();
			}
		}
	}

	/** Runs the started service and waits until its socket is up. */
	static ChatService connected() {
		ChatService s = services();
		AppRun.waitFor("the chat socket", () -> ChatService.isConnect);
		return s;
	}

	/** The app's latest request to start an activity of this class (others, such as the update offer, are passed over), or null. */
	static Intent started(Class<? extends Activity> activity) {
		Intent found = null;
		for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null;) {
			if (i.getComponent() != null && activity.getName().equals(i.getComponent().getClassName())) {
				found = i;
			}
		}
		return found;
	}

	/** The network drops the app's chat connection: the server side of it closes. */
	static void dropConnection() throws Exception {
		java.lang.reflect.Field f = TestServer.get().getClass().getDeclaredField("chat");
		f.setAccessible(true);
		for (org.java_websocket.WebSocket c : ((org.java_websocket.server.WebSocketServer) f.get(TestServer.get())).getConnections()) {
			if (ME.equals(c.getAttachment())) {
				c.close();
			}
		}
	}

	private static boolean isChat(Intent i) {
		return i.getComponent() != null && ChatService.class.getName().equals(i.getComponent().getClassName());
	}

	/**
	 * A designer on the other end: another client of the chat server, logged in over the chat
	 * login and connected with the header username "h:&lt;name&gt;".
	 */
	static class Designer extends WebSocketClient {
		final String name;
		final LinkedBlockingQueue<Map<String, String>> got = new LinkedBlockingQueue<Map<String, String>>();
		private int key;

		static Designer connect(String name) throws Exception {
			String login = new String(new URL(TestServer.get().baseUrl() + "/chatlogin?command=login&username=" + name)
					.openStream().readAllBytes(), "UTF-8");
			Designer d = new Designer(URI.create(new JSONObject(login).getString("wsurl")), name);
			if (!d.connectBlocking(5, TimeUnit.SECONDS)) {
				throw new AssertionError("designer " + name + " did not connect");
			}
			return d;
		}

		private Designer(URI uri, String name) {
			super(uri, Collections.singletonMap("username", name));
			this.name = name;
		}

		/** Sends a frame as the designer's client does; agentname is the name the app shows. */
		void say(String command, String message, String agentname) {
			HashMap<String, String> m = new HashMap<String, String>();
			m.put("command", command);
			m.put("form", name);
			m.put("sendto", ME);
			m.put("message", message);
			m.put("agentname", agentname);
			m.put("messagekey", name + "-" + (++key));
			send(new JSONObject(m).toString());
		}

		/** Uploads a file as the designer's client does (multipart part "data"); the server answers its URL. */
		String upload(String kind, String fileName, byte[] data) throws Exception {
			java.net.HttpURLConnection c = (java.net.HttpURLConnection) new URL(TestServer.get().baseUrl() + "/upload/" + kind).openConnection();
			c.setDoOutput(true);
			c.setRequestProperty("Content-Type", "multipart/form-data; boundary=designer");
			java.io.OutputStream out = c.getOutputStream();
			out.write(("--designer\r\nContent-Disposition: form-data; name=\"data\"; filename=\"" + fileName + "\"\r\n\r\n").getBytes("UTF-8"));
			out.write(data);
			out.write("\r\n--designer--\r\n".getBytes("UTF-8"));
			out.close();
			return new String(c.getInputStream().readAllBytes(), "UTF-8");
		}

		/** The next frame with this command that reached the designer, values decoded; fails after 10 s. */
		Map<String, String> next(String command) throws Exception {
			long end = System.currentTimeMillis() + 10000;
			while (System.currentTimeMillis() < end) {
				Map<String, String> m = got.poll(50, TimeUnit.MILLISECONDS);
				AppRun.idle();
				if (m != null && command.equals(m.get("command"))) {
					return m;
				}
			}
			throw new AssertionError(name + " got no " + command);
		}

		@Override
		public void onOpen(ServerHandshake handshake) {
		}

		@Override
		public void onMessage(String message) {
			try {
				JSONObject json = new JSONObject(message);
				Map<String, String> m = new HashMap<String, String>();
				for (Iterator<String> i = json.keys(); i.hasNext();) {
					String k = i.next();
					m.put(k, URLDecoder.decode(json.getString(k), "UTF-8"));
				}
				got.add(m);
			} catch (Exception e) {
				// receipts "messagekey=..." and "break" are not frames
			}
		}

		@Override
		public void onClose(int code, String reason, boolean remote) {
		}

		@Override
		public void onError(Exception ex) {
		}
	}
}
