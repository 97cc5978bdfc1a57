/*
 * Drives the 我的家 section of the app under Robolectric through the Ui steps: each test starts the
 * app, opens the section, taps rows, types into fields and waits until the expected page is on top
 * of the section's stack. The tests cover the unread badge fed from the chat database, opening the
 * chat list and the settings, password login with its checks, SMS code login against the test
 * server's stored codes, and the code button's countdown and daily limit. A successful login must
 * stop and restart ChatService, so the started-service queue is cleared just before the login
 * click.
 */
package com.solvivo.home.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import com.norvevel.R;
import com.solvivo.home.SFJApplication;
import com.solvivo.home.chat.activity.ChatListActivity;
import com.solvivo.home.chat.db.ChatDB;
import com.solvivo.home.chat.manager.tools.Chat;
import com.solvivo.home.fragment.AppSettingFragment;
import com.solvivo.home.fragment.LoginFragment;
import com.solvivo.home.fragment.LoginWithVCodeFragment;
import com.solvivo.home.fragment.MyBespokeAndForemans;
import com.solvivo.home.fragment.MyHomeFragment;
import com.solvivo.home.testsupport.AppRun;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** The my-home hub, log in with password, log in with an SMS code, and their rules. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

	@Test
	public void hubShowsUnreadAndOpensChatAndSettings() {
		// Stored before the app starts, so the hub reads it when it first shows; with state "1"
		// the red badge is expected to count it as one.
		Chat unread = new Chat();
		unread.user_key = "hl:demo_h:designer1";
		unread.message = "您好";
		unread.state = "1";
		ChatDB.getInstance(RuntimeEnvironment.getApplication()).insert(unread);
		Ui ui = new Ui();
		ui.waitTop(MyHomeFragment.class);
		assertEquals("登录", ui.text(R.id.bt_login));
		// While nobody is logged in, the not-logged-in line shows and the login button keeps its
		// label.
		assertEquals(View.VISIBLE, ui.view(R.id.tv_not_login).getVisibility());
		assertEquals(View.VISIBLE, ui.view(R.id.tv_red).getVisibility());
		assertEquals("1", ui.text(R.id.tv_red));

		ui.click(R.id.rl_free_counsel);
		// The chat list is a new activity, not a page of the section, so it is found in the
		// application's queue of started activities.
		assertEquals(ChatListActivity.class.getName(),
				shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());

		ui.click(R.id.rl_set);
		ui.waitTop(AppSettingFragment.class);
		// The settings page hides the exit line while logged out; its back button lives in the
		// head bar, hence ui.head.
		assertEquals(View.GONE, ui.view(R.id.tvExitlogin).getVisibility());
		ui.click(ui.head(R.id.tv_back));
		ui.waitTop(MyHomeFragment.class);

		ui.click(R.id.rl_my_bidding);// needs a user
		ui.waitTop(LoginFragment.class);
	}

	@Test
	public void passwordLoginFromTheHub() {
		// Starts from the hub's login button; after the login the hub is expected back on top,
		// showing the user name in that button.
		Ui ui = Ui.loginPage(R.id.bt_login);
		ui.type(R.id.inputUserName, "demo");
		ui.type(R.id.inputUserPwd, "123456");
		// Only the services started by the login itself should be left for assertChatRestarted to
		// read.
		shadowOf(RuntimeEnvironment.getApplication()).clearStartedServices();
		ui.click(R.id.btnLogin);
		ui.waitTop(MyHomeFragment.class);
		assertEquals("登录成功", Ui.toast());
		assertEquals("demo", ui.text(R.id.bt_login));
		assertEquals(View.GONE, ui.view(R.id.tv_not_login).getVisibility());
		assertEquals("demo", SFJApplication.getInstance().getAppSetting().getLoginUserName());
		Ui.assertChatRestarted();
	}

	@Test
	public void passwordLoginRejectsEmptyFieldsAndAWrongPassword() {
		Ui ui = Ui.loginPage(R.id.bt_login);
		ui.click(R.id.btnLogin);
		// The account is checked before the password, and both checks answer at once in the error
		// line without a request.
		assertEquals("账号不能为空", ui.text(R.id.tvError));
		ui.type(R.id.inputUserName, "demo");
		ui.click(R.id.btnLogin);
		assertEquals("密码不能为空", ui.text(R.id.tvError));

		ui.type(R.id.inputUserPwd, "654321");
		ui.click(R.id.btnLogin);
		// A wrong password is refused by the test server, so the toast is awaited; the password
		// field is then emptied, the login page stays and the login state stays false.
		AppRun.waitFor("the refusal", () -> "用户名或密码错误".equals(Ui.toast()));
		assertEquals("", ui.text(R.id.inputUserPwd));
		assertTrue(ui.top() instanceof LoginFragment);
		assertFalse(SFJApplication.getInstance().getLoginState());
	}

	@Test
	public void smsCodeLoginOpensTheBookingsAsked() {
		// The bookings row needs a user, so after the code login the app goes on to the bookings
		// page instead of back to the hub.
		Ui ui = Ui.codeLoginPage(R.id.rl_my_bespoke);
		ui.type(R.id.inputPhoneNumber, "13800000000");
		ui.click(R.id.btnGetValidCode);
		AppRun.waitFor("the SMS", () -> Ui.code("13800000000") != null);
		String code = Ui.code("13800000000");

		// Picks a code certain to differ from the one sent: a sent "000000" gives "000001", any
		// other code, say "482913", gives "000000".
		ui.type(R.id.inputValidNumber, code.equals("000000") ? "000001" : "000000");
		ui.click(R.id.btnFinesh);
		ui.waitError("验证码有误");

		ui.type(R.id.inputValidNumber, code);
		shadowOf(RuntimeEnvironment.getApplication()).clearStartedServices();
		ui.click(R.id.btnFinesh);
		// waitTop returns the page cast to its class, so its arguments can be read.
		MyBespokeAndForemans bookings = ui.waitTop(MyBespokeAndForemans.class);
		assertEquals("20001", bookings.getArguments().getString("soufunid"));
		assertEquals("demo", SFJApplication.getInstance().getAppSetting().getLoginUserName());
		Ui.assertChatRestarted();
	}

	@Test
	public void codeButtonWaits30sAndStopsAtTheDailyLimit() {
		Ui ui = Ui.codeLoginPage(R.id.bt_login);
		// Each test uses its own phone number, so the daily count of one test does not reach
		// another.
		final String phone = "13900000009";
		ui.type(R.id.inputPhoneNumber, phone);
		View button = ui.view(R.id.btnGetValidCode);
		String last = null;
		for (int i = 0; i < 5; i++) {
			button.performClick();
			// The countdown label shows at once after the click, before any looper time passes.
			assertEquals("(重新发送30)", ui.text(R.id.btnGetValidCode));
			// The lambda needs an effectively final copy of the previous code; each round waits
			// for a code that differs from it.
			final String before = last;
			AppRun.waitFor("code " + (i + 1), () -> Ui.code(phone) != null && !Ui.code(phone).equals(before));
			last = Ui.code(phone);
			button.performClick();// no request while counting down
			// Thirty seconds of main looper time end the countdown and restore the label.
			ShadowLooper.idleMainLooper(30, TimeUnit.SECONDS);
			assertEquals("获取验证码", ui.text(R.id.btnGetValidCode));
		}
		// The sixth request of the day is refused with an error, the button returns to its label
		// within a second, and the stored code is still the fifth.
		button.performClick();
		ui.waitError("今日验证码已发送5次");
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		assertEquals("获取验证码", ui.text(R.id.btnGetValidCode));
		assertEquals(last, Ui.code(phone));
	}

	@Test
	public void codeCountdownStartsAfreshAfterLeavingTheCodePage() {
		Ui ui = Ui.codeLoginPage(R.id.bt_login);
		ui.type(R.id.inputPhoneNumber, "13900000021");
		ui.click(R.id.btnGetValidCode);
		// Leaving through the head bar and opening the code page again gives a new code page.
		ui.click(ui.head(R.id.tvLoginBack));
		ui.waitTop(LoginFragment.class);
		ui.click(R.id.tvPhoneLoginLink);
		ui.waitTop(LoginWithVCodeFragment.class);
		ui.type(R.id.inputPhoneNumber, "13900000021");
		ui.click(R.id.btnGetValidCode);
		// Unlike the bare performClick of the previous test, ui.click idles the looper before this
		// read.
		assertEquals("(重新发送29)", ui.text(R.id.btnGetValidCode));
		ShadowLooper.idleMainLooper(29, TimeUnit.SECONDS);
		assertEquals("获取验证码", ui.text(R.id.btnGetValidCode));
	}
}
