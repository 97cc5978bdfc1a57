package com.solvivo.home.account;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.norvevel.R;
import com.solvivo.home.activity.BaseFragmentActivity;
import com.solvivo.home.activity.MainActivity;
import com.solvivo.home.activity.MiHomeAct;
import com.solvivo.home.chat.service.ChatService;
import com.solvivo.home.fragment.BaseFragment;
import com.solvivo.home.fragment.LoginFragment;
import com.solvivo.home.fragment.LoginWithVCodeFragment;
import com.solvivo.home.fragment.MyHomeFragment;
import com.solvivo.home.testsupport.AppRun;
import com.solvivo.home.testsupport.TestServer;

import org.junit.Assert;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowToast;

import de.greenrobot.event.EventBus;

/** Steps of the account tests: the 我的家 section, its page stack, the head bar, toasts. */
class Ui {
	final MainActivity main;
	final BaseFragmentActivity home;
	private static MainActivity last;

	/** Starts the app and opens 我的家 (the last item of the side menu). */
	Ui() {
		// The main screen of an earlier test of the class was never stopped: it would still take
		// the head bar events (a new start of the app has no such screen).
		if (last != null) {
			EventBus.getDefault().unregister(last);
		}
		main = AppRun.launchToMain();
		last = main;
		ListView menu = (ListView) main.findViewById(R.id.left_drawer);
		int myHome = menu.getAdapter().getCount() - 1;
		menu.performItemClick(menu.getAdapter().getView(myHome, null, menu), myHome, myHome);
		AppRun.idle();
		home = AppRun.section(main);
		if (!(home instanceof MiHomeAct)) {
			throw new AssertionError("我的家 not shown: " + home);
		}
	}

	BaseFragment top() {
		return AppRun.top(home);
	}

	/** A view of the page on top (pages lie on one another, so the section would find the lowest). */
	<T extends View> T view(int id) {
		@SuppressWarnings("unchecked")
		T v = (T) top().getView().findViewById(id);
		return v;
	}

	/** Starts the app; a row of my home that needs a login opens the login page. */
	static Ui loginPage(int row) {
		Ui ui = new Ui();
		ui.waitTop(MyHomeFragment.class);
		ui.click(row);
		ui.waitTop(LoginFragment.class);
		return ui;
	}

	/** As loginPage, then on to the login by SMS code. */
	static Ui codeLoginPage(int row) {
		Ui ui = loginPage(row);
		ui.click(R.id.tvPhoneLoginLink);
		ui.waitTop(LoginWithVCodeFragment.class);
		return ui;
	}

	/** A view of the head bar, which shows the top page's header. */
	<T extends View> T head(int id) {
		@SuppressWarnings("unchecked")
		T v = (T) main.findViewById(id);
		return v;
	}

	void click(View v) {
		v.performClick();
		AppRun.idle();
	}

	void click(int id) {
		click(view(id));
	}

	void type(int id, String text) {
		((EditText) view(id)).setText(text);
	}

	String text(int id) {
		return ((TextView) view(id)).getText().toString();
	}

	/** Waits until the page on top is of the given class (requests answered, pages moved). */
	<T extends BaseFragment> T waitTop(final Class<T> page) {
		AppRun.waitFor(page.getSimpleName() + " on top", () -> page.isInstance(top()));
		AppRun.idle();
		return page.cast(top());
	}

	/** Waits until the top page's error line shows the given text. */
	void waitError(final String expected) {
		AppRun.waitFor("error " + expected, () -> view(R.id.tvError).getVisibility() == View.VISIBLE && expected.equals(text(R.id.tvError)));
	}

	static String toast() {
		if (ShadowToast.getLatestToast() == null) {
			return null;
		}
		return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.tv_toast)).getText().toString();
	}

	/** ChatService was stopped and started again (it logs in to the chat under the new user). */
	static void assertChatRestarted() {
		ShadowApplication app = Shadows.shadowOf(RuntimeEnvironment.getApplication());
		Intent stopped = app.getNextStoppedService(), started = app.getNextStartedService();
		Assert.assertTrue("chat service stopped", stopped != null && ChatService.class.getName().equals(stopped.getComponent().getClassName()));
		Assert.assertTrue("chat service started", started != null && ChatService.class.getName().equals(started.getComponent().getClassName()));
	}

	/** The code the replacement server "sent by SMS" to phone. */
	static String code(String phone) {
		return TestServer.get().checkCode(phone);
	}
}
