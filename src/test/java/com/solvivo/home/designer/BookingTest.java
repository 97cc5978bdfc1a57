/*
 * Books a designer or a foreman from the app's screens while the chat service runs, checking the
 * form's reminders, the code button and what the booked person receives over chat. start launches
 * main and then runs by hand, through Robolectric, the ChatService the app asked for, and waits
 * for its connection before any booking. A Peer logs in to the chat server as the booked person
 * and reads the booking message. bids queries the server directly to see the bid posted after a
 * booking, and the teardown destroys the service and takes main off the event bus.
 */
package com.solvivo.home.designer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.norvevel.R;
import com.solvivo.home.activity.BaseFragmentActivity;
import com.solvivo.home.activity.MainActivity;
import com.solvivo.home.chat.manager.tools.ChatMessage;
import com.solvivo.home.chat.manager.tools.Tools;
import com.solvivo.home.chat.service.ChatService;
import com.solvivo.home.fragment.AppointFragment;
import com.solvivo.home.fragment.AppointSuccessFragment;
import com.solvivo.home.fragment.ForemanFragment;
import com.solvivo.home.fragment.ForemanIndexFragment;
import com.solvivo.home.fragment.IndexFragment;
import com.solvivo.home.model.PostedBidding;
import com.solvivo.home.model.QueryResult;
import com.solvivo.home.net.HttpApi;
import com.solvivo.home.testsupport.AppRun;
import com.solvivo.home.testsupport.TestServer;

import de.greenrobot.event.EventBus;

import java.net.URI;
import java.net.URLDecoder;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.java_websocket.handshake.ServerHandshake;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

/**
 * Booking a designer (from the home slideshow) or a foreman (from his page): the form's checks,
 * the verification code, the chat message to the one booked and the success page.
 */
@RunWith(RobolectricTestRunner.class)
public class BookingTest {
	private MainActivity main;
	/**
	 * Kept so that stop can destroy the service; it is null when a test failed before start built
	 * it.
	 */
	private ServiceController<ChatService> chat;

	/**
	 * The main screen, with the chat service the app started running as the system would run it
	 * (the system reports the main screen in front).
	 */
	private void start() {
		main = AppRun.launchToMain();
		Application app = RuntimeEnvironment.getApplication();
		ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
		task.topActivity = new ComponentName(app, MainActivity.class);
		// Robolectric's ActivityManager reports no tasks unless it is given some, so a task with
		// MainActivity on top is set before the service starts.
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Arrays.asList(task));
		// Robolectric records startService calls instead of running them, so the intent the app
		// sent at launch is read from the shadow and replayed on a service built here.
		Intent service = shadowOf(app).getNextStartedService();
		assertEquals(ChatService.class.getName(), service.getComponent().getClassName());
		// create and then startCommand with flags 0 and start id 1, the order in which the system
		// delivers a first start.
		chat = Robolectric.buildService(ChatService.class, service).create().startCommand(0, 1);
		// Booking sends a chat message, so every test waits for the service to report itself
		// connected first.
		AppRun.waitFor("the chat connection", () -> ChatService.isConnect);
	}

	/** The end of this run: the chat service stops, the main screen leaves the event bus as its onStop does. */
	@After
	public void stop() {
		if (chat != null)
			chat.destroy();
		if (main != null)
			EventBus.getDefault().unregister(main);
	}

	/** The booking page for the offline foreman 王师傅. */
	private AppointFragment bookForeman() {
		BaseFragmentActivity section = Ui.open(main, Ui.FOREMEN);
		final ForemanIndexFragment list = Ui.page(section, ForemanIndexFragment.class);
		final ListView rows = (ListView) list.getView().findViewById(R.id.xlv_foreman);
		// More than three rows are needed so that position 3 exists before it is clicked.
		AppRun.waitFor("foremen", () -> rows.getCount() > 3);
		rows.performItemClick(null, 3, 0);
		AppRun.idle();
		final ForemanFragment foreman = Ui.page(section, ForemanFragment.class);
		// The booking link is clicked only once the foreman's name has loaded.
		AppRun.waitFor("his page", () -> Ui.text(foreman.getView(), R.id.tv_foremanName).length() > 0);
		Ui.click(foreman.getView(), R.id.ll_appointment_foreman);
		return Ui.page(section, AppointFragment.class);
	}

	/** Asks for a code and types the one the server "sent by SMS". */
	private static void enterCode(View form, String phone) {
		Ui.type(form, R.id.et_phone_appoint, phone);
		Ui.click(form, R.id.getCodeButton_appoint);
		// The wait ends once the code request has reached the test server; the recorded code is
		// then typed by hand.
		AppRun.waitFor("the SMS code", () -> TestServer.get().checkCode(phone) != null);
		Ui.type(form, R.id.et_code_appoint, TestServer.get().checkCode(phone));
	}

	private void submit() {
		// The finish button is looked up in the whole main window, not only inside the form's
		// view.
		Ui.click(main.getWindow().getDecorView(), R.id.btn_finish_appoint);
	}

	private static String remind(View form) {
		// A hidden reminder reads as "", so no text from an earlier check can match.
		return form.findViewById(R.id.ll_remind_appoint).getVisibility() == View.VISIBLE ? Ui.text(form, R.id.tv_remind_appoint) : "";
	}

	@Test
	public void bookingAForemanMessagesHimAndSuggestsOthers() throws Exception {
		start();
		AppointFragment form = bookForeman();
		View v = form.getView();
		assertEquals("提交后王师傅会尽快与您联系", Ui.text(v, R.id.tv_message_appoint));
		Ui.type(v, R.id.et_pet_name_appoint, "张三");
		Ui.click(v, R.id.rl_city_appoint);
		Ui.pick(v.findViewById(R.id.ll_menu_select_appoint), "上海");
		assertEquals("上海", Ui.text(v, R.id.tv_show_city_appoint));
		enterCode(v, "13911110001");
		submit();

		final AppointSuccessFragment done = Ui.page((BaseFragmentActivity) form.getActivity(), AppointSuccessFragment.class);
		View page = done.getView();
		assertEquals("您的需求已成功提交给工长，会尽快与您联系。", Ui.text(page, R.id.tv_success_message));
		assertEquals("猜您喜欢的其他工长", Ui.text(page, R.id.tv_favour));
		final LinearLayout others = (LinearLayout) page.findViewById(R.id.photosContainer_appoint_success);
		// Nine other foremen from the chosen city, Shanghai, are shown, and the first is checked
		// by name.
		AppRun.waitFor("the Shanghai foremen, best first", () -> others.getChildCount() == 9);
		assertEquals("刘师傅5", Ui.text(others.getChildAt(0), R.id.tv_biddingdesigner_name));

		// he is offline (else the page offers a chat instead): the message waits for him
		Peer foreman = Peer.login("h:gz_wang");
		JSONObject message = foreman.next();
		// The message repeats the name, city and phone typed into the form.
		assertEquals("您好，我是张三（上海），刚刚预约了您，电话13911110001，请尽快与我联系！", field(message, "message"));
		// The sender is the app's own chat id, which carries the hc: prefix.
		assertTrue(field(message, "form").startsWith("hc:"));
		foreman.closeBlocking();
	}

	@Test
	public void bookingADesignerFromTheHomePageCanAlsoPostABid() throws Exception {
		start();
		// Unlike the foreman, this designer logs in before the booking, so the message reaches him
		// while he is online.
		Peer designer = Peer.login("h:lina");
		BaseFragmentActivity home = AppRun.section(main);
		assertTrue(AppRun.top(home) instanceof IndexFragment);
		final ViewPager pager = (ViewPager) ((ViewGroup) home.findViewById(R.id.rt_viewpager_container)).getChildAt(0);
		// Slide 4 must exist before the pager jumps to it; the test expects that slide to show 李娜.
		AppRun.waitFor("the home photos", () -> pager.getAdapter() != null && pager.getAdapter().getCount() > 4);
		home.findViewById(R.id.rl_animation_layer).performClick();
		// Without smooth scrolling the page switches at once; the idle then lets the page's labels
		// update.
		pager.setCurrentItem(4, false);
		AppRun.idle();
		assertEquals("李娜", Ui.text(home.getWindow().getDecorView(), R.id.tv_designer_name));
		Ui.click(home.getWindow().getDecorView(), R.id.ll_appointment);
		AppointFragment form = Ui.page(home, AppointFragment.class);
		View v = form.getView();
		assertEquals("提交后李娜会尽快与您联系", Ui.text(v, R.id.tv_message_appoint));
		Ui.type(v, R.id.et_pet_name_appoint, "李四");
		Ui.click(v, R.id.rl_city_appoint);
		Ui.pick(v.findViewById(R.id.ll_menu_select_appoint), "北京");
		enterCode(v, "13911110002");
		submit();

		AppointSuccessFragment done = Ui.page(home, AppointSuccessFragment.class);
		View page = done.getView();
		// no bid of this phone yet: the page offers to post one, ticked
		assertEquals(View.VISIBLE, page.findViewById(R.id.cb_appoint_success).getVisibility());
		final LinearLayout dealers = (LinearLayout) page.findViewById(R.id.photosContainer_appoint_success);
		AppRun.waitFor("Beijing companies", () -> dealers.getChildCount() > 0);
		assertEquals("居然之家旗舰店", Ui.text(dealers.getChildAt(0), R.id.tv_biddingdesigner_companyname));
		assertEquals("您好，我是李四（北京），刚刚预约了您，电话13911110002，请尽快与我联系！", field(designer.next(), "message"));

		// 完成 posts the bid and goes back to the photo
		Ui.click(main.getWindow().getDecorView(), R.id.head_appoint_success_back);
		// Going back is what posts the bid: the home page returns first, and the bid then appears
		// on the server for this phone.
		AppRun.waitFor("back on the photo", () -> AppRun.top(home) instanceof IndexFragment);
		// The bid may be written after the page has closed, so the test queries the server
		// repeatedly until it appears.
		AppRun.waitFor("the bid", () -> bids("13911110002").getList().size() == 1);
		assertEquals("北京", bids("13911110002").getList().get(0).City);
		designer.closeBlocking();
	}

	/**
	 * Asks the server directly, through the app's HttpApi, for the bids posted with one phone,
	 * parsed under the "Task" tag into PostedBidding objects.
	 */
	private static QueryResult<PostedBidding> bids(String phone) throws Exception {
		Map<String, String> p = new HashMap<String, String>();
		p.put("messagename", "getMyBidding");
		p.put("phone", phone);
		return HttpApi.getQueryResultByPullXml(p, "Task", PostedBidding.class);
	}

	@Test
	public void theFormIsCheckedBeforeItIsSent() {
		start();
		View v = bookForeman().getView();
		submit();
		// The checks run in order: name, phone, code, then city; each fix moves on to the next
		// reminder.
		assertEquals("请输入您的称呼", remind(v));
		Ui.type(v, R.id.et_pet_name_appoint, "王五");
		Ui.type(v, R.id.et_phone_appoint, "1391111");
		submit();
		assertEquals("请输入正确的手机号", remind(v));
		Ui.click(v, R.id.getCodeButton_appoint);
		// The code button shows the same reminder for the short number.
		assertEquals("请输入正确的手机号", remind(v));
		Ui.type(v, R.id.et_phone_appoint, "13911110003");
		submit();
		assertEquals("请输入验证码", remind(v));
		Ui.type(v, R.id.et_code_appoint, "000000");
		// no located city: 全国 is not a city to book in
		assertEquals("全国", Ui.text(v, R.id.tv_show_city_appoint));
		submit();
		assertEquals("请选择城市", remind(v));
		Ui.click(v, R.id.rl_city_appoint);
		Ui.pick(v.findViewById(R.id.ll_menu_select_appoint), "北京");
		submit();
		// 000000 passes the form's own checks and only the server rejects it, so the booking page
		// stays on top.
		AppRun.waitFor("the server's answer", () -> remind(v).equals("验证码错误"));
		assertTrue(AppRun.top(AppRun.section(main)) instanceof AppointFragment);
	}

	@Test
	public void theCodeButtonCountsDownAndShowsTheServersRefusal() {
		start();
		View v = bookForeman().getView();
		String phone = "13911110004";
		Ui.type(v, R.id.et_phone_appoint, phone);
		// Five codes in a row succeed for this phone; the refusal below quotes the limit of 5.
		for (int i = 0; i < 5; i++) {
			Ui.click(v, R.id.getCodeButton_appoint);
			// The button stays disabled while it counts down.
			assertEquals(false, v.findViewById(R.id.getCodeButton_appoint).isEnabled());
			AppRun.waitFor("the code", () -> TestServer.get().checkCode(phone) != null);
			// Advances the main looper's clock by 30 s and runs whatever falls due, so the
			// countdown ends and the button shows its first label again before the next round.
			org.robolectric.shadows.ShadowLooper.idleMainLooper(30, TimeUnit.SECONDS);
			assertEquals("获取验证码", Ui.text(v, R.id.getCodeButton_appoint));
		}
		// the sixth code of the day is refused: the reason shows and the button comes back at once
		Ui.click(v, R.id.getCodeButton_appoint);
		AppRun.waitFor("the refusal", () -> remind(v).equals("今日验证码已发送5次"));
		// Only 2 s of looper time pass, far short of the 30 s above, and the button is already
		// enabled.
		org.robolectric.shadows.ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
		assertEquals(true, v.findViewById(R.id.getCodeButton_appoint).isEnabled());
	}

	private static String field(JSONObject o, String name) throws Exception {
		// Chat fields are URL-encoded inside the JSON, so they are decoded as UTF-8 before they
		// are compared.
		return URLDecoder.decode(o.getString(name), "UTF-8");
	}

	/** The other end of the chat: the one booked, logged in to the replacement chat server. */
	static class Peer extends org.java_websocket.client.WebSocketClient {
		final BlockingQueue<String> messages = new LinkedBlockingQueue<String>();

		Peer(URI uri, Map<String, String> headers) {
			super(uri, headers);
		}

		static Peer login(String username) throws Exception {
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("command", "login");
			map.put("username", username);
			Map<String, String> headers = new HashMap<String, String>();
			headers.put("username", username);
			// Gets a login reply for this user and connects to its wsurl with a username header;
			// if connectBlocking does not succeed within 10 s, the test fails.
			Peer p = new Peer(URI.create(new ChatMessage(Tools.getJson(map)).wsurl), headers);
			assertTrue(p.connectBlocking(10, TimeUnit.SECONDS));
			return p;
		}

		/** The next chat message (not the checkMultimedia notice), as a JSON object. */
		JSONObject next() throws Exception {
			// Up to 15 s of wall time, polled in 100 ms steps.
			long end = System.currentTimeMillis() + 15000;
			while (System.currentTimeMillis() < end) {
				// The app's main looper runs between polls, so main-thread work that sends the
				// chat message keeps going while the test waits.
				AppRun.idle();
				String m = messages.poll(100, TimeUnit.MILLISECONDS);
				// Frames whose command is not "chat", such as the checkMultimedia notice, are
				// dropped.
				if (m != null && new JSONObject(m).optString("command").equals("chat"))
					return new JSONObject(m);
			}
			throw new AssertionError("no chat message");
		}

		public void onOpen(ServerHandshake handshake) {
		}

		public void onMessage(String message) {
			messages.add(message);
		}

		public void onClose(int code, String reason, boolean remote) {
		}

		public void onError(Exception ex) {
		}
	}
}
