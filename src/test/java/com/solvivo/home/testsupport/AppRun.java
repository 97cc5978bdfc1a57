package com.solvivo.home.testsupport;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.solvivo.home.activity.AppStartActivity;
import com.solvivo.home.activity.BaseFragmentActivity;
import com.solvivo.home.activity.MainActivity;
import com.solvivo.home.fragment.BaseFragment;

import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

/**
 * Runs the app as a user would from its launcher, against the replacement server.
 */
public class AppRun {

	/** Launches AppStartActivity, lets its 3 s fade end and builds the activity it started. */
	public static Activity launch() {
		TestServer.get();
		// What an earlier start left unread (an update offer, say) is not this start's next screen.
		shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).clearNextStartedActivities();
		Activity start = Robolectric.buildActivity(AppStartActivity.class).setup().get();
		ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
		return follow(start);
	}

	/** Builds (create, start, resume, visible) the next activity that {@code from} started, or null. */
	@SuppressWarnings("unchecked")
	public static <T extends Activity> T follow(Activity from) {
		Intent next = shadowOf(from).getNextStartedActivity();
		if (next == null) {
			return null;
		}
		try {
			Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
			return (T) Robolectric.buildActivity(cls, next).setup().get();
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	/** Launches the app when its guide pages were already seen: straight to the main screen. */
	public static MainActivity launchToMain() {
		TestServer.get();
		android.content.Context app = org.robolectric.RuntimeEnvironment.getApplication();
		try {
			String version = app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionName;
			app.getSharedPreferences("SFJ_VERSION", Activity.MODE_PRIVATE).edit().putString("SFJ_VERSION", version).commit();
		} catch (Exception e) {
			throw new AssertionError(e);
		}
		MainActivity main = (MainActivity) launch();
		idle();
		return main;
	}

	/** The section activity shown in the main screen. */
	public static BaseFragmentActivity section(MainActivity main) {
		return (BaseFragmentActivity) main.getLocalActivityManager().getCurrentActivity();
	}

	/** The fragment on top of a section's page stack. */
	public static BaseFragment top(BaseFragmentActivity section) {
		android.app.FragmentManager fm = section.getFragmentManager();
		fm.executePendingTransactions();
		BaseFragment top = null;
		for (android.app.Fragment f : fm.getFragments()) {
			if (f instanceof BaseFragment && f.isAdded() && !f.isHidden()) {
				top = (BaseFragment) f;
			}
		}
		return top;
	}

	/** Runs the steps with the server setting pointed at a closed port here, then puts it back. */
	public static void offline(Runnable steps) {
		String url = System.getProperty("sfj.server.url");
		System.setProperty("sfj.server.url", "http://127.0.0.1:1/http");
		try {
			steps.run();
		} finally {
			System.setProperty("sfj.server.url", url);
		}
	}

	/** Runs what is due on the main looper, animations included. */
	public static void idle() {
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
	}

	/**
	 * Lets background work (requests, AsyncTasks) and the main looper run until cond holds, or fails
	 * after 15 s. A cond that throws (the screen not built yet) counts as not holding.
	 */
	public static void waitFor(String what, Callable<Boolean> cond) {
		long end = System.currentTimeMillis() + 15000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			Exception last = null;
			try {
				if (Boolean.TRUE.equals(cond.call())) {
					return;
				}
			} catch (Exception e) {
				last = e;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting for " + what, last);
			}
			ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}
}
