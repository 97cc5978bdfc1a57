package com.solvivo.home.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.norvevel.R;
import com.solvivo.home.activity.InstallActivity;
import com.solvivo.home.activity.MainActivity;
import com.solvivo.home.activity.UpdateActivity;
import com.solvivo.home.service.DynamicPushService;
import com.solvivo.home.testsupport.AppRun;

import java.io.File;
import java.util.zip.ZipFile;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * The update offered at start, downloaded from the server and the install prompt; a push
 * polled into a notification that opens the main screen.
 */
@RunWith(RobolectricTestRunner.class)
public class UpdatePushTest {

	/** The server's newer version is offered, downloaded with a progress notification, and the install prompt opens the file. */
	@Test
	public void anUpdateIsOfferedDownloadedAndPromptedForInstall() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		AppRun.launchToMain();
		final Intent[] offer = new Intent[1];
		AppRun.waitFor("the update offer", () -> (offer[0] = started(UpdateActivity.class)) != null);
		assertEquals("2.3.0", offer[0].getStringExtra("app_version"));

		Robolectric.buildActivity(UpdateActivity.class, offer[0]).setup();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals("本地版本：2.2.0", text(dialog, R.id.tv_old_version));
		assertTrue(text(dialog, R.id.tv_update_version).startsWith("最新版本：2.3.0"));
		assertEquals("去更新", text(dialog, R.id.btn_ok));
		dialog.findViewById(R.id.btn_ok).performClick();
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		assertNotNull("progress notification", shadowOf(nm).getNotification(R.layout.notify_item));

		final Intent[] install = new Intent[1];
		AppRun.waitFor("the download", () -> (install[0] = started(InstallActivity.class)) != null);
		File apk = new File(install[0].getStringExtra("update_apk_path"), install[0].getStringExtra("apk_name"));
		assertEquals(new File(app.getFilesDir(), "sfhome-2.3.0.apk"), apk);
		try (ZipFile zip = new ZipFile(apk)) {
			assertNotNull(zip.getEntry("version.txt"));
		}
		AppRun.waitFor("the progress notification gone", () -> shadowOf(nm).getNotification(R.layout.notify_item) == null);

		// the finished download is kept: a second offer goes straight to the install prompt
		Robolectric.buildActivity(UpdateActivity.class, offer[0]).setup();
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
		assertNull(shadowOf(nm).getNotification(R.layout.notify_item));
		AppRun.idle();
		assertNotNull(started(InstallActivity.class));

		// a prompt put away with the back key closes its screen too
		Activity putOff = Robolectric.buildActivity(InstallActivity.class, install[0]).setup().get();
		ShadowDialog.getLatestDialog().onBackPressed();
		AppRun.idle();
		assertTrue(putOff.isFinishing());

		Robolectric.buildActivity(InstallActivity.class, install[0]).setup();
		Dialog prompt = ShadowDialog.getLatestDialog();
		assertEquals("下载已完成，请点击安装", text(prompt, R.id.tv_message));
		prompt.findViewById(R.id.btn_ok).performClick();
		Intent installer = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, installer.getAction());
		assertEquals("application/vnd.android.package-archive", installer.getType());
		assertEquals(apk.getAbsolutePath(), installer.getData().getPath());
	}

	/** A forced update (1002) can't be put off: one button, a progress dialog, an install prompt without 取消. */
	@Test
	public void aForcedUpdateShowsTheProgressAndCannotBePutOff() {
		Application app = RuntimeEnvironment.getApplication();
		AppRun.launchToMain();
		final Intent[] offer = new Intent[1];
		AppRun.waitFor("the update offer", () -> (offer[0] = started(UpdateActivity.class)) != null);
		// as SFJApplication builds it for a server answer with isupdate 1
		offer[0].putExtra("force_update", true);
		new File(app.getFilesDir(), offer[0].getStringExtra("app_name")).delete();

		Robolectric.buildActivity(UpdateActivity.class, offer[0]).setup();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals(View.GONE, dialog.findViewById(R.id.ll_two_button).getVisibility());
		assertEquals("去更新", text(dialog, R.id.btn_one));
		dialog.findViewById(R.id.btn_one).performClick();
		final Dialog progress = ShadowDialog.getLatestDialog();
		assertEquals(UpdateActivity.DOWNLOAD, text(progress, R.id.tv_title));
		final Intent[] install = new Intent[1];
		AppRun.waitFor("the download", () -> (install[0] = started(InstallActivity.class)) != null);
		ProgressBar bar = (ProgressBar) progress.findViewById(R.id.pb_update);
		assertEquals(bar.getMax(), bar.getProgress());
		assertTrue(text(progress, R.id.update_size_describe).endsWith("/" + bar.getMax()));
		assertTrue(install[0].getBooleanExtra("force_update", false));

		Robolectric.buildActivity(InstallActivity.class, install[0]).setup();
		Dialog prompt = ShadowDialog.getLatestDialog();
		assertEquals(View.GONE, prompt.findViewById(R.id.ll_two_button).getVisibility());
		assertEquals("安装", text(prompt, R.id.btn_one));
	}

	/**
	 * A poll of the push service whose answer carries a message posts a notification that
	 * opens MainActivity. The service's Tuesday/Saturday 9 o'clock gate reads the real clock
	 * (Calendar), which a test cannot set, so the test runs the poll task the timer starts.
	 */
	@Test
	public void aPolledPushBecomesANotificationThatOpensTheMainScreen() {
		Application app = RuntimeEnvironment.getApplication();
		AppRun.launch();
		Intent start = null;
		for (Intent i; (i = shadowOf(app).getNextStartedService()) != null;) {
			if (i.getComponent().getClassName().equals(DynamicPushService.class.getName())) {
				start = i;
			}
		}
		assertNotNull("the launcher starts the push service", start);
		DynamicPushService service = Robolectric.buildService(DynamicPushService.class, start).create().get();
		service.new GetPushMessageTask().execute();
		final NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		AppRun.waitFor("the push notification", () -> shadowOf(nm).getNotification(100) != null);
		Notification n = shadowOf(nm).getNotification(100);
		assertEquals("本周装修美图精选已更新，快来看看吧", n.tickerText.toString());
		Intent open = shadowOf(n.contentIntent).getSavedIntent();
		assertEquals(MainActivity.class.getName(), open.getComponent().getClassName());
		assertTrue((n.flags & Notification.FLAG_AUTO_CANCEL) != 0);
	}

	/** The next started activity of the given class, skipping others, or null. */
	static Intent started(Class<? extends Activity> cls) {
		Application app = RuntimeEnvironment.getApplication();
		for (Intent i; (i = shadowOf(app).getNextStartedActivity()) != null;) {
			if (i.getComponent() != null && i.getComponent().getClassName().equals(cls.getName())) {
				return i;
			}
		}
		return null;
	}

	static String text(Dialog d, int id) {
		return ((TextView) d.findViewById(id)).getText().toString();
	}
}
