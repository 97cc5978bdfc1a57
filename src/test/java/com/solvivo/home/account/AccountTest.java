/*
 * Robolectric tests of the account pages. Each test drives the app's fragments by view ids, typing
 * into fields and clicking buttons, waits until the expected fragment is on top, then checks the
 * shown text, the login state in SFJApplication and the stored preferences. typeCode asks for an
 * SMS code and types it back; registerUpToProfile and loggedIn chain steps from the login entry to
 * the profile or home page. The number 13800000000 leads to the existing account demo and is used
 * by several tests, so a password reset in one test affects later password logins.
 */
package com.solvivo.home.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.norvevel.R;
import com.solvivo.home.SFJApplication;
import com.solvivo.home.activity.IndexAct;
import com.solvivo.home.customview.SlideButton;
import com.solvivo.home.fragment.AboutFragment;
import com.solvivo.home.fragment.AppSettingFragment;
import com.solvivo.home.fragment.FindPasswordFragment;
import com.solvivo.home.fragment.LoginFragment;
import com.solvivo.home.fragment.LoginWithVCodeFragment;
import com.solvivo.home.fragment.MyHomeFragment;
import com.solvivo.home.fragment.RegImproveFragment;
import com.solvivo.home.fragment.RegistFragment;
import com.solvivo.home.testsupport.AppRun;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** Register and complete the profile, reset the password, settings, log out, about. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

	/** From the hub to the login page. */
	/** Asks for a code on the page on top and types the one the server "sent" (to the trimmed number). */
	private static void typeCode(Ui ui, String typed) {
		// The code is looked up under the trimmed number, since the page drops surrounding spaces;
		// e.g. "13900000002 " is requested as 13900000002.
		final String phone = typed.trim();
		// The value held before the click lets the wait below tell a fresh code from one left by
		// an earlier request for the same number.
		final String before = Ui.code(phone);
		ui.type(R.id.inputPhoneNumber, typed);
		ui.click(R.id.btnGetValidCode);
		// Waits until the value for this number changes, so a repeated request for 13800000000 in
		// one run is not answered with the old code.
		AppRun.waitFor("the SMS", () -> Ui.code(phone) != null && !Ui.code(phone).equals(before));
		ui.type(R.id.inputValidNumber, Ui.code(phone));
	}

	/** Registers phone up to the profile page. */
	private static Ui registerUpToProfile(String phone) {
		Ui ui = Ui.loginPage(R.id.bt_login);
		ui.click(ui.head(R.id.tvRegist));
		ui.waitTop(RegistFragment.class);
		typeCode(ui, phone);
		ui.click(R.id.btnRegistNext);
		ui.waitTop(RegImproveFragment.class);
		// The profile page's title confirms the new number had no account, so the flow did not log
		// straight in.
		assertEquals("完善用户名", ((TextView) ui.head(R.id.tv_Title)).getText().toString());
		return ui;
	}

	@Test
	public void registerAndCompleteTheProfile() {
		Ui ui = registerUpToProfile("13900000001");
		ui.type(R.id.inputUsername, "newuser1");
		// Cleared so the check below sees only the services started after this point.
		shadowOf(RuntimeEnvironment.getApplication()).clearStartedServices();
		ui.click(R.id.btnFinshRegist);
		ui.waitTop(MyHomeFragment.class);
		assertEquals("newuser1", ui.text(R.id.bt_login));
		// The saved login name must match the name shown on the button.
		assertEquals("newuser1", SFJApplication.getInstance().getAppSetting().getLoginUserName());
		Ui.assertChatRestarted();
	}

	@Test
	public void registeringAPhoneThatHasANamedAccountLogsIntoIt() {
		Ui ui = Ui.loginPage(R.id.bt_login);
		ui.click(ui.head(R.id.tvRegist));
		ui.waitTop(RegistFragment.class);
		// This number already has the account demo, so the next step logs in instead of opening
		// the profile page.
		typeCode(ui, "13800000000");
		ui.click(R.id.btnRegistNext);
		ui.waitTop(MyHomeFragment.class);
		assertEquals("demo", ui.text(R.id.bt_login));
	}

	@Test
	public void profileRefusesEmptyShortAndTakenNames() {
		Ui ui = registerUpToProfile("13900000002 ");// the trailing space is dropped
		// The empty name is refused on the page itself, so the error is read at once without
		// waiting.
		ui.click(R.id.btnFinshRegist);
		assertEquals("请输入用户名", ui.text(R.id.tvError));
		ui.type(R.id.inputUsername, "abc");
		ui.click(R.id.btnFinshRegist);
		// abc is refused as too short.
		assertEquals("用户名格式有误，请重新输入", ui.text(R.id.tvError));

		ui.type(R.id.inputUsername, "demo");
		ui.click(R.id.btnFinshRegist);
		// demo passes the local checks and is refused by the server, so the error is waited for.
		ui.waitError("用户名重复，请重新输入");
		ui.type(R.id.inputUsername, "  ab  ");// the bound counts the name without its spaces
		ui.click(R.id.btnFinshRegist);
		assertEquals("用户名格式有误，请重新输入", ui.text(R.id.tvError));
		// After every refusal the profile page is still on top and nobody is logged in.
		assertTrue(ui.top() instanceof RegImproveFragment);
		assertFalse(SFJApplication.getInstance().getLoginState());
	}

	@Test
	public void resetThePasswordAndLogInWithIt() {
		Ui ui = Ui.loginPage(R.id.bt_login);
		ui.click(R.id.tvFindpassword);
		ui.waitTop(FindPasswordFragment.class);
		typeCode(ui, "13800000000");
		ui.type(R.id.inputNewPwd, "12345");
		ui.click(R.id.btnSubmit);
		// Five characters fail the six-character minimum on the page, before any request.
		assertEquals("请输入至少6位新密码", ui.text(R.id.tvError));

		ui.type(R.id.inputNewPwd, "abcdef");
		ui.click(R.id.btnSubmit);
		ui.waitError("找回密码成功您可以使用新密码登录搜房家");
		// Runs the main looper through three seconds of test time so the page can return to the
		// login page after its success message.
		ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
		ui.waitTop(LoginFragment.class);

		// Logging in with the new password shows the reset took effect.
		ui.type(R.id.inputUserName, "demo");
		ui.type(R.id.inputUserPwd, "abcdef");
		ui.click(R.id.btnLogin);
		ui.waitTop(MyHomeFragment.class);
		assertEquals("demo", ui.text(R.id.bt_login));
	}

	/** Logs in by SMS code (the password may have been reset by another test of this class). */
	private static Ui loggedIn() {
		Ui ui = Ui.codeLoginPage(R.id.bt_login);
		typeCode(ui, "13800000000");
		// btnFinesh submits the SMS login with the typed code.
		ui.click(R.id.btnFinesh);
		ui.waitTop(MyHomeFragment.class);
		return ui;
	}

	@Test
	public void aboutAndLogOut() {
		Ui ui = loggedIn();
		ui.click(R.id.rl_set);
		ui.waitTop(AppSettingFragment.class);
		ui.click(R.id.rtAbountlayout);
		ui.waitTop(AboutFragment.class);
		// The about page shows the package's versionName after the prefix.
		assertEquals("版本:" + versionName(), ui.text(R.id.tv_version));
		ui.click(ui.head(R.id.tvMihomeBack));
		ui.waitTop(AppSettingFragment.class);

		// Checks that the exit button is shown for the logged-in user.
		assertEquals(View.VISIBLE, ui.view(R.id.tvExitlogin).getVisibility());
		shadowOf(RuntimeEnvironment.getApplication()).clearStartedServices();
		ui.click(R.id.tvExitlogin);
		// Logging out returns to the IndexAct section.
		assertTrue(AppRun.section(ui.main) instanceof IndexAct);
		SFJApplication app = SFJApplication.getInstance();
		assertFalse(app.getLoginState());
		// Logging out must clear both the login flag and the cached user info.
		assertNull(app.getUserInfo());
		Ui.assertChatRestarted();
	}

	@Test
	public void notificationSwitchKeepsItsState() {
		// This test needs no login; it waits for the home page and opens the settings from there.
		Ui ui = new Ui();
		ui.waitTop(MyHomeFragment.class);
		ui.click(R.id.rl_set);
		ui.waitTop(AppSettingFragment.class);
		SlideButton sw = ui.view(R.id.sl_on_off);
		// The switch starts checked, matching the default true read below.
		assertTrue(sw.isChecked());
		// The tap is sent as raw touch events rather than as a click.
		tap(sw);
		assertFalse(sw.isChecked());
		// The new state must reach the msg_notification preferences under ischecked.
		assertFalse(RuntimeEnvironment.getApplication().getSharedPreferences("msg_notification", Context.MODE_PRIVATE).getBoolean("ischecked", true));

		ui.click(ui.head(R.id.tv_back));
		ui.waitTop(MyHomeFragment.class);
		ui.click(R.id.rl_set);
		ui.waitTop(AppSettingFragment.class);
		// A freshly built settings page reads the stored state back.
		assertFalse(((SlideButton) ui.view(R.id.sl_on_off)).isChecked());
	}

	private static void tap(View v) {
		float x = v.getWidth() / 2f, y = v.getHeight() / 2f;
		// ACTION_DOWN at time 0 and ACTION_UP 10 ms later, both at the view's centre, make one
		// short tap.
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, x, y, 0));
		AppRun.idle();
	}

	private static String versionName() {
		try {
			android.content.Context c = RuntimeEnvironment.getApplication();
			return c.getPackageManager().getPackageInfo(c.getPackageName(), 0).versionName;
		} catch (Exception e) {
			// Any failure to read the package info becomes a test failure instead of a checked
			// exception.
			throw new AssertionError(e);
		}
	}
}
