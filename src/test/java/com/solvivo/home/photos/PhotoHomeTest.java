package com.solvivo.home.photos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.norvevel.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.solvivo.home.SFJApplication;
import com.solvivo.home.activity.BaseFragmentActivity;
import com.solvivo.home.activity.MainActivity;
import com.solvivo.home.activity.QQShareActivity;
import com.solvivo.home.chat.activity.ChatActivity;
import com.solvivo.home.customview.SendZNmsmPopupWindow;
import com.solvivo.home.fragment.AppointFragment;
import com.solvivo.home.fragment.BaseFragment;
import com.solvivo.home.fragment.DesignerDetailsFragment;
import com.solvivo.home.fragment.IndexFragment;
import com.solvivo.home.fragment.LoadZoomImageView;
import com.solvivo.home.fragment.LoginFragment;
import com.solvivo.home.fragment.PhotoTagWebViewFragment;
import com.solvivo.home.model.PicturePoint;
import com.solvivo.home.net.HttpApi;
import com.solvivo.home.testsupport.AppRun;
import com.solvivo.home.testsupport.TestServer;
import com.solvivo.home.utils.StringUtils;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/**
 * The home slideshow, its photo tags, sharing its photo and contacting the
 * photo's designer, from the app's start against the replacement server.
 */
@RunWith(RobolectricTestRunner.class)
public class PhotoHomeTest {
	private MainActivity main;
	private BaseFragmentActivity home;
	private ViewPager pager;

	/** The screens of an earlier test in this process would still get this test's events. */
	@Before
	public void freshEventBus() throws Exception {
		Field bus = EventBus.class.getDeclaredField("defaultInstance");
		bus.setAccessible(true);
		bus.set(null, null);
	}

	/** The main screen with the home slideshow's first batch shown. */
	private void openHome() {
		main = AppRun.launchToMain();
		home = AppRun.section(main);
		assertTrue(AppRun.top(home) instanceof IndexFragment);
		pager = (ViewPager) ((ViewGroup) home.findViewById(R.id.rt_viewpager_container)).getChildAt(0);
		AppRun.waitFor("the first photos", () -> pager.getAdapter() != null && pager.getAdapter().getCount() == 20);
	}

	/** A tap on the swipe prompt closes it (and the automatic advance), as a user does before swiping. */
	private void closePrompt() {
		home.findViewById(R.id.rl_animation_layer).performClick();
	}

	private String designerName() {
		return ((TextView) home.findViewById(R.id.tv_designer_name)).getText().toString();
	}

	private void swipeTo(int page) {
		pager.setCurrentItem(page, false);
		AppRun.idle();
	}

	private static void tap(BaseFragmentActivity activity, float x, float y) {
		long t = SystemClock.uptimeMillis();
		activity.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		activity.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, x, y, 0));
		AppRun.idle();
	}

	private static Intent nextStarted() {
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	/** The app's toasts show their text in their own view. */
	static String toastText() {
		return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.tv_toast)).getText().toString();
	}

	private static PopupWindow latestPopup() {
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
	}

	/** The head bar's "more" menu, then 分享: the share popup over the current photo. */
	private PopupWindow openShare() {
		main.findViewById(R.id.iv_menu_more).performClick();
		latestPopup().getContentView().findViewById(R.id.ll_head_share).performClick();
		AppRun.idle();
		PopupWindow share = latestPopup();
		assertTrue(share.isShowing());
		return share;
	}

	@Test
	public void slideshowShowsFeaturedPhotosAdvancesAndLoadsTheNextOnes() {
		openHome();
		assertEquals("张伟", designerName());
		ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
		assertEquals(1, pager.getCurrentItem());

		closePrompt();
		// fewer than 11 photos left after the 11th: the next 20 are asked for
		swipeTo(10);
		AppRun.waitFor("the next photos", () -> pager.getAdapter().getCount() == 40);
		// the 21st featured photo is the first of the second page: 赵磊's
		swipeTo(20);
		assertEquals("赵磊", designerName());

		// a tap on the photo hides the bars and the tags, the next one brings them back
		LoadZoomImageView photo = (LoadZoomImageView) pagerChildFor(20);
		tap(home, pager.getWidth() / 2f, pager.getHeight() / 3f);
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		assertEquals(View.INVISIBLE, home.findViewById(R.id.ll_bottom_bar).getVisibility());
		assertEquals(View.INVISIBLE, photo.tagView.getVisibility());
		tap(home, pager.getWidth() / 2f, pager.getHeight() / 3f);
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		assertEquals(View.VISIBLE, home.findViewById(R.id.ll_bottom_bar).getVisibility());
	}

	private View pagerChildFor(int page) {
		for (int i = 0; i < pager.getChildCount(); i++) {
			View child = pager.getChildAt(i);
			if (child.getLeft() == page * pager.getWidth()) {
				return child;
			}
		}
		throw new AssertionError("no page " + page);
	}

	@Test
	public void tagAtTheServersPointOpensItsWebPage() throws Exception {
		openHome();
		closePrompt();
		Map<String, String> request = new HashMap<String, String>();
		request.put("messagename", "GetPointList");
		request.put("picids", "100001");
		ArrayList<PicturePoint> points = HttpApi.getListByPullXml(request, "point", PicturePoint.class);
		PicturePoint point = points.get(0);

		// the photo is cropped to the screen's shape around its centre and stretched over the page
		int screenW = home.getResources().getDisplayMetrics().widthPixels;
		int screenH = home.getResources().getDisplayMetrics().heightPixels;
		float w = Float.parseFloat(point.PicWidth), h = Float.parseFloat(point.PicHeight);
		float shownW = Math.min(w, h * screenW / screenH), shownH = Math.min(h, w * screenH / screenW);
		float x = (Float.parseFloat(point.x) - (w - shownW) / 2) / shownW * pager.getWidth();
		float y = (Float.parseFloat(point.y) - (h - shownH) / 2) / shownH * pager.getHeight();
		tap(home, x, y);

		BaseFragment top = AppRun.top(home);
		assertTrue(String.valueOf(top), top instanceof PhotoTagWebViewFragment);
		WebView web = (WebView) top.getView().findViewById(R.id.wv_tag);
		assertEquals(point.httpurl, web.getUrl());
		assertTrue(point.httpurl.endsWith("/page/tag/" + point.pintid));
	}

	@Test
	public void shareGoesToTheSystemsShareTargetsAndTheQqStandIn() {
		// a mounted card keeps the app's image folder in the test's sandbox; the image loader, whose
		// static instance an earlier test set up, starts anew on it as in a new process
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ImageLoader.getInstance().destroy();
		SFJApplication.initImageLoader(RuntimeEnvironment.getApplication());
		openHome();
		closePrompt();
		int side = SFJApplication.getInstance().maxLength;
		File cached = ImageLoader.getInstance().getDiscCache().get(StringUtils.getImgPath(TestServer.get().baseUrl() + "/img/pic1.png", side, side, true));
		AppRun.waitFor("the photo in the disc cache", () -> cached.exists());
		PopupWindow share = openShare();
		View panel = share.getContentView();
		// no WeChat on this host
		assertEquals(View.GONE, panel.findViewById(R.id.ll_share_weixinhy).getVisibility());
		assertEquals(View.GONE, panel.findViewById(R.id.ll_share_winxinpyq).getVisibility());

		panel.findViewById(R.id.imgMessage).performClick();
		assertTrue(!share.isShowing());
		Intent sms = nextStarted();
		assertEquals(Intent.ACTION_SEND, sms.getAction());
		assertEquals("com.android.mms", sms.getPackage());
		String text = sms.getStringExtra(Intent.EXTRA_TEXT);
		assertTrue(text, text.startsWith("客厅以浅灰为主色调") && text.contains("/张伟http") && text.endsWith("/page/pic/100001"));
		// the photo goes with it, a copy of the image loader's file
		assertEquals("image/*", sms.getType());
		assertEquals(Uri.fromFile(new File(cached.getPath() + ".jpg")), sms.getParcelableExtra(Intent.EXTRA_STREAM));

		openShare().getContentView().findViewById(R.id.imgQQqun).performClick();
		Intent qq = nextStarted();
		assertEquals(QQShareActivity.class.getName(), qq.getComponent().getClassName());
		assertTrue(qq.getStringExtra("targetUrl").endsWith("/page/pic/100001"));
		// the QQ stand-in reports that QQ is missing and the activity closes
		QQShareActivity qqShare = Robolectric.buildActivity(QQShareActivity.class, qq).setup().get();
		assertTrue(qqShare.isFinishing());

		openShare().getContentView().findViewById(R.id.imgHerpLink).performClick();
		assertEquals("链接已复制", toastText());
		ClipboardManager clipboard = (ClipboardManager) home.getSystemService(android.content.Context.CLIPBOARD_SERVICE);
		assertTrue(clipboard.getPrimaryClip().getItemAt(0).getText().toString().contains("/img/pic1.png"));
	}

	@Test
	public void siteMessageFromTheShareMenuAsksForALoginFirst() {
		openHome();
		closePrompt();
		openShare().getContentView().findViewById(R.id.imgZNMessage).performClick();
		AppRun.idle();
		BaseFragment login = AppRun.top(home);
		assertTrue(String.valueOf(login), login instanceof LoginFragment);

		((EditText) login.getView().findViewById(R.id.inputUserName)).setText("demo");
		((EditText) login.getView().findViewById(R.id.inputUserPwd)).setText("123456");
		login.getView().findViewById(R.id.btnLogin).performClick();
		AppRun.waitFor("the site message popup", () -> latestPopup() instanceof SendZNmsmPopupWindow);
		assertTrue(latestPopup().isShowing());
		assertTrue(AppRun.top(home) instanceof IndexFragment);
	}

	@Test
	public void designerBarReachesChatDesignerPageAndBooking() {
		openHome();
		closePrompt();
		// 张伟 is online: 在线咨询 opens the chat with his chat address
		assertEquals(View.VISIBLE, home.findViewById(R.id.ll_online_consulting).getVisibility());
		home.findViewById(R.id.ll_online_consulting).performClick();
		Intent chat = nextStarted();
		assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
		assertEquals("h:zhangwei", chat.getStringExtra("to"));
		assertEquals("张伟", chat.getStringExtra("toagentname"));

		// the designer bar opens his page; back returns to the slideshow
		home.findViewById(R.id.ll_designer_info).performClick();
		AppRun.idle();
		assertTrue(String.valueOf(AppRun.top(home)), AppRun.top(home) instanceof DesignerDetailsFragment);
		assertEquals("1001", AppRun.top(home).getArguments().getString("dsgId"));
		main.onBackPressed();
		AppRun.idle();
		assertTrue(AppRun.top(home) instanceof IndexFragment);

		// 李娜 is not: 预约 books her
		swipeTo(4);
		assertEquals("李娜", designerName());
		assertEquals(View.GONE, home.findViewById(R.id.ll_online_consulting).getVisibility());
		home.findViewById(R.id.ll_appointment).performClick();
		AppRun.idle();
		BaseFragment top = AppRun.top(home);
		assertTrue(String.valueOf(top), top instanceof AppointFragment);
		assertEquals("1002", top.getArguments().getString("solvivoID"));
		assertEquals("h:lina", top.getArguments().getString("messageTo"));
		assertEquals("李娜", top.getArguments().getString("toagentname"));
	}
}
