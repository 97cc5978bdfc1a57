package com.solvivo.home.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.norvevel.R;
import com.solvivo.home.SFJApplication;
import com.solvivo.home.activity.AppPowerPoint;
import com.solvivo.home.activity.BaseFragmentActivity;
import com.solvivo.home.activity.BiddingAct;
import com.solvivo.home.activity.ContractorAct;
import com.solvivo.home.activity.DesignerAct;
import com.solvivo.home.activity.IdeabookAct;
import com.solvivo.home.activity.IndexAct;
import com.solvivo.home.activity.MainActivity;
import com.solvivo.home.activity.MiHomeAct;
import com.solvivo.home.activity.PhotoAct;
import com.solvivo.home.chat.db.ChatDB;
import com.solvivo.home.chat.manager.tools.Chat;
import com.solvivo.home.customview.XDrawerLayout;
import com.solvivo.home.fragment.BiddingFragment;
import com.solvivo.home.fragment.ChooseCommunityOfBiddingFragment;
import com.solvivo.home.fragment.DesignerIndexFragment;
import com.solvivo.home.fragment.ForemanIndexFragment;
import com.solvivo.home.fragment.IdeabooksFragment;
import com.solvivo.home.fragment.IndexFragment;
import com.solvivo.home.fragment.MyHomeFragment;
import com.solvivo.home.fragment.PhotoFragment;
import com.solvivo.home.testsupport.AppRun;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * The start (splash, guide, main screen), the side menu and head bar, the page stack and
 * the press-twice-to-exit prompt.
 */
@RunWith(RobolectricTestRunner.class)
public class ShellTest {

	/** The first start shows the guide, whose last page opens the main screen; the next start goes straight there. */
	@Test
	public void firstStartShowsTheGuideAndTheNextStartGoesStraightToTheMainScreen() {
		Activity first = AppRun.launch();
		assertTrue(first instanceof AppPowerPoint);
		ViewPager pager = (ViewPager) first.findViewById(R.id.viewPagerPPt);
		assertEquals(2, pager.getAdapter().getCount());
		pager.setCurrentItem(1, false);
		AppRun.idle();
		View last = null;
		for (int i = 0; i < pager.getChildCount(); i++) {
			View image = pager.getChildAt(i).findViewById(R.id.pptImage);
			if (image.hasOnClickListeners()) {
				last = image;
			}
		}
		last.performClick();
		assertTrue(first.isFinishing());
		MainActivity main = AppRun.follow(first);
		assertTrue(AppRun.section(main) instanceof IndexAct);

		Activity second = AppRun.launch();
		assertTrue(second instanceof MainActivity);
	}

	/** Each side-menu pick shows its section; picking the shown one again pops it to its root. */
	@Test
	public void eachSideMenuPickShowsItsSectionAndThePickOfTheShownOnePopsToItsRoot() {
		MainActivity main = AppRun.launchToMain();
		ListView menu = (ListView) main.findViewById(R.id.left_drawer);
		Class<?>[][] sections = { { IndexAct.class, IndexFragment.class }, { PhotoAct.class, PhotoFragment.class },
				{ IdeabookAct.class, IdeabooksFragment.class }, { DesignerAct.class, DesignerIndexFragment.class },
				{ ContractorAct.class, ForemanIndexFragment.class }, { BiddingAct.class, BiddingFragment.class },
				{ MiHomeAct.class, MyHomeFragment.class } };
		for (int i = sections.length - 1; i >= 0; i--) {
			menu.performItemClick(null, i + 1, 0);
			AppRun.idle();
			BaseFragmentActivity section = AppRun.section(main);
			assertSame(sections[i][0], section.getClass());
			assertSame(sections[i][1], AppRun.top(section).getClass());
			View container = main.findViewById(R.id.fragmentContainer);
			assertSame(section.getWindow().getDecorView(), ((android.view.ViewGroup) container).getChildAt(0));
		}

		menu.performItemClick(null, 6, 0);
		AppRun.idle();
		BaseFragmentActivity bidding = AppRun.section(main);
		bidding.findViewById(R.id.ll_community).performClick();
		AppRun.idle();
		assertTrue(AppRun.top(bidding) instanceof ChooseCommunityOfBiddingFragment);
		menu.performItemClick(null, 6, 0);
		AppRun.idle();
		assertSame(bidding, AppRun.section(main));
		assertTrue(AppRun.top(bidding) instanceof BiddingFragment);
		assertEquals(0, bidding.getFragmentManager().getBackStackEntryCount());
	}

	/** The head bar's avatar toggles the drawer, "more" toggles its popup, the red dot tells of unread chat, 我要装修 opens that section. */
	@Test
	public void theHeadBarTogglesTheDrawerAndItsPopupShowsUnreadChatAndOpensBidding() throws Exception {
		MainActivity main = AppRun.launchToMain();
		XDrawerLayout drawer = (XDrawerLayout) main.findViewById(R.id.drawer_layout);
		View menu = main.findViewById(R.id.left_drawer);
		View avatar = main.findViewById(R.id.iv_head_pic_relative);
		avatar.performClick();
		settle(drawer);
		assertTrue(drawer.isDrawerOpen(menu));
		avatar.performClick();
		settle(drawer);
		assertFalse(drawer.isDrawerOpen(menu));

		View more = main.findViewById(R.id.iv_menu_more);
		more.performClick();
		PopupWindow popup = (PopupWindow) field(main, "mPopupWindow");
		assertTrue(popup.isShowing());
		assertNotNull(popup.getContentView().findViewById(R.id.ll_head_share));
		more.performClick();
		assertFalse(popup.isShowing());

		// an unread chat message puts the red dot on the avatar; opening the menu clears it
		Chat unread = new Chat();
		unread.state = "1";
		unread.user_key = "demo_zhangwei_chat";
		ChatDB.getInstance(main).insert(unread);
		SFJApplication.getInstance().getChatMsgManager().notifyObservers(unread);
		View dot = main.findViewById(R.id.is_message_pic);
		assertEquals(View.VISIBLE, dot.getVisibility());
		avatar.performClick();
		assertEquals(View.GONE, dot.getVisibility());
		settle(drawer);

		main.findViewById(R.id.iv_my_decorate).performClick();
		AppRun.idle();
		assertTrue(AppRun.section(main) instanceof BiddingAct);
		// the 我要装修 page hides the shortcuts of the head bar
		assertEquals(View.GONE, main.findViewById(R.id.iv_my_decorate).getVisibility());
	}

	/** Back pops a page; on a section's root the first back only asks, a second one within 2 s exits. */
	@Test
	public void backPopsAPageThenAsksOnceAndExitsOnTheSecondPress() {
		MainActivity main = AppRun.launchToMain();
		main.findViewById(R.id.iv_my_decorate).performClick();
		AppRun.idle();
		BaseFragmentActivity bidding = AppRun.section(main);
		bidding.findViewById(R.id.ll_community).performClick();
		AppRun.idle();
		assertTrue(AppRun.top(bidding) instanceof ChooseCommunityOfBiddingFragment);

		main.onBackPressed();
		AppRun.idle();
		assertTrue(AppRun.top(bidding) instanceof BiddingFragment);
		assertNull(ShadowToast.getTextOfLatestToast());

		main.onBackPressed();
		assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
		assertFalse(bidding.isFinishing());
		main.onBackPressed();
		// The section finishes; on a device that finishes its parent, MainActivity, too (under
		// Robolectric an embedded activity has no parent).
		assertTrue(bidding.isFinishing());
	}

	/** A page whose load fails shows tap-to-reload; the tap shows the spinner and loads it. */
	@Test
	public void aFailedPageLoadOffersTapToReload() {
		MainActivity main = AppRun.launchToMain();
		AppRun.offline(() -> {
			((ListView) main.findViewById(R.id.left_drawer)).performItemClick(null, 4, 0);
			AppRun.waitFor("the reload layer", () -> AppRun.section(main).findViewById(R.id.clickReloadLayer).getVisibility() == View.VISIBLE);
		});
		final BaseFragmentActivity designers = AppRun.section(main);
		assertEquals(View.GONE, designers.findViewById(R.id.progress).getVisibility());
		designers.findViewById(R.id.clickReloadLayer).performClick();
		assertEquals(View.GONE, designers.findViewById(R.id.clickReloadLayer).getVisibility());
		assertEquals(View.VISIBLE, designers.findViewById(R.id.progress).getVisibility());
		AppRun.waitFor("the page", () -> designers.findViewById(R.id.pageloadingContainer).getVisibility() == View.GONE);
	}

	static void settle(XDrawerLayout drawer) {
		for (int i = 0; i < 120; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
			drawer.computeScroll();
		}
	}

	static Object field(Object owner, String name) throws Exception {
		java.lang.reflect.Field f = owner.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.get(owner);
	}
}
