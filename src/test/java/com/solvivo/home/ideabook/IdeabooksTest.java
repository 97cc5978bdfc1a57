/*
 * Drives the ideabook screens through their real views under Robolectric. Each test launches to
 * MainActivity with AppRun and opens a section. It clicks views, then uses AppRun.waitFor to wait
 * for asynchronous loads before asserting on list counts, tag names, toasts and server replies.
 * List positions go through Steps, which skips two rows ahead of the books, so book i sits at
 * adapter position i + 2. Comment sends are ordered by queuing marker tasks on
 * AsyncTask.SERIAL_EXECUTOR, whose tasks run one after another.
 */
package com.solvivo.home.ideabook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.AsyncTask;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.norvevel.R;
import com.solvivo.home.activity.BaseFragmentActivity;
import com.solvivo.home.activity.MainActivity;
import com.solvivo.home.fragment.IdeabookCommentFragment;
import com.solvivo.home.fragment.IdeabookDetailsFragment;
import com.solvivo.home.fragment.IdeabooksFragment;
import com.solvivo.home.fragment.LoginFragment;
import com.solvivo.home.fragment.PhotoDetailsFragment;
import com.solvivo.home.model.AlbumSearchList;
import com.solvivo.home.testsupport.AppRun;

import java.util.concurrent.CountDownLatch;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Ideabooks from the side menu: browse with the theme filter, read one, comment on it.
 */
@RunWith(RobolectricTestRunner.class)
public class IdeabooksTest {
	private MainActivity main;

	/** The app is left between tests, as MainActivity.onStop does (the bus outlives it). */
	@After
	public void leave() {
		Steps.leave(main);
	}

	@Test
	public void browseIdeabooksThroughTheThreeLevelThemeTree() {
		main = AppRun.launchToMain();
		BaseFragmentActivity section = Steps.openSection(main, 3);
		final ListView list = (ListView) section.findViewById(R.id.listIdeabooks);
		final IdeabooksFragment page = (IdeabooksFragment) AppRun.top(section);
		// Steps.books subtracts the three non-book rows, so 20 books means an adapter count of 23.
		AppRun.waitFor("first page", () -> Steps.books(list) == 20);

		section.findViewById(R.id.txZT).performClick();
		// This one tag list is refilled in place at each level, so the same reference is read
		// after every click.
		final ListView tags = (ListView) section.findViewById(R.id.lv_select_menu_bidding);
		AppRun.waitFor("theme tags", () -> tags.getAdapter().getCount() > 0);
		// Steps.tagNames formats the names with List.toString, which gives the bracketed,
		// comma-separated form.
		assertEquals("[空间, 风格, 色彩]", Steps.tagNames(tags));
		// a tag with children opens the next level and already filters by it
		Steps.clickTag(tags, "风格");
		assertEquals("[现代, 中式]", Steps.tagNames(tags));
		AppRun.waitFor("风格 books", () -> Steps.books(list) == 18);
		// The caption follows the tag just chosen, even when that tag only opened a deeper level.
		assertEquals("风格", ((TextView) section.findViewById(R.id.txCaption)).getText().toString());
		Steps.clickTag(tags, "中式");
		assertEquals("[新中式, 古典]", Steps.tagNames(tags));
		AppRun.waitFor("中式 books", () -> Steps.books(list) == 6);
		// a leaf selects and closes
		Steps.clickTag(tags, "新中式");
		AppRun.waitFor("新中式 books", () -> Steps.books(list) == 6);
		// Book 0 is adapter item 2, the first row after the two header rows.
		assertTrue(Steps.book(list, 0).specialname.startsWith("新中式之美"));
		// back climbs one level at a time
		section.findViewById(R.id.tv_back_bidding).performClick();
		// The first back returns from 中式's children to 风格's, not to the top level.
		assertEquals("[现代, 中式]", Steps.tagNames(tags));
		section.findViewById(R.id.tv_back_bidding).performClick();
		assertEquals("[空间, 风格, 色彩]", Steps.tagNames(tags));
	}

	@Test
	public void loadMoreAppendsTheNextPageAndTheDetailPagerKeepsTheFilter() {
		main = AppRun.launchToMain();
		BaseFragmentActivity section = Steps.openSection(main, 3);
		final ListView list = (ListView) section.findViewById(R.id.listIdeabooks);
		AppRun.waitFor("first page", () -> Steps.books(list) == 20);
		// A footer tap asks for the next page; the wait for 24 means that page appended 4 books.
		section.findViewById(R.id.xlistview_footer_content).performClick();
		AppRun.waitFor("second page", () -> Steps.books(list) == 24);
		// 24 distinct ids show that the appended page repeats no book from the first.
		assertEquals(24, Steps.distinctBooks(list));
		// After loading, the footer hint returns to its idle text.
		assertEquals("查看更多", Steps.text(section.getWindow().getDecorView(), R.id.xlistview_footer_hint_textview));

		// 色彩 holds 12 of the 24; opening the last one asks for the next 色彩 page, which is empty
		section.findViewById(R.id.txZT).performClick();
		Steps.clickTag((ListView) section.findViewById(R.id.lv_select_menu_bidding), "色彩");
		AppRun.waitFor("色彩 books", () -> Steps.books(list) == 12);
		// Position 2 + 11 skips the two header rows and picks index 11, the last of the 12 色彩
		// books; the pager must open on that item.
		list.performItemClick(null, 2 + 11, 0);
		AppRun.idle();
		final ViewPager pager = Steps.pager(AppRun.top(section));
		assertEquals(11, pager.getCurrentItem());
		// page requests queue behind the paging request, so once the page shows, paging is done
		final View page = Steps.currentPage(pager);
		AppRun.waitFor("ideabook detail", () -> ((LinearLayout) page.findViewById(R.id.llCmsContainer)).getChildCount() > 0);
		// Still 12 pages: the empty next page added none, and the pager kept the 色彩 filter instead
		// of the unfiltered 24.
		assertEquals(12, pager.getAdapter().getCount());
	}

	@Test
	public void readAnIdeabookAndCommentOnItAfterLogin() throws Exception {
		main = AppRun.launchToMain();
		final BaseFragmentActivity section = Steps.openSection(main, 3);
		final ListView list = (ListView) section.findViewById(R.id.listIdeabooks);
		AppRun.waitFor("first page", () -> Steps.books(list) == 20);
		// Book index 1 is list position 3, which the click below uses.
		AlbumSearchList book = Steps.book(list, 1);
		list.performItemClick(null, 3, 0);
		AppRun.idle();
		final IdeabookDetailsFragment detail = (IdeabookDetailsFragment) AppRun.top(section);
		final ViewPager pager = Steps.pager(detail);
		assertEquals(1, pager.getCurrentItem());
		final View page = Steps.currentPage(pager);
		AppRun.waitFor("ideabook detail", () -> ((LinearLayout) page.findViewById(R.id.llCmsContainer)).getChildCount() > 0);
		assertEquals(book.specialname, Steps.text(page, R.id.tvBkName));
		assertEquals("2 评论", Steps.text(page, R.id.tvCommentsNum));
		LinearLayout photos = (LinearLayout) page.findViewById(R.id.llPhotoCmsContainer);
		// picnum is held as a string; the page shows one photo row per picture.
		assertEquals(Integer.parseInt(book.picnum), photos.getChildCount());
		assertTrue(Steps.text(photos.getChildAt(0), R.id.tvImgDescription).length() > 0);

		// a photo opens the photo pager on it; an offline designer's photo offers booking
		String[] pics = Steps.server("DetailAlbum", "specialid", book.specialid).split("<Pics>");
		// Splitting on "<Pics>" leaves the text before the first picture at index 0, so picture k
		// is pics[k + 1]. If no picture is offline, the loop runs off the end of the array and
		// throws.
		int offline = 1;
		while (!pics[offline].contains("<isonline>0</isonline>")) {
			offline++;
		}
		// If the second picture is the first offline one, offline is 2 and photo row 1 is tapped.
		photos.getChildAt(offline - 1).findViewById(R.id.imgIbkPhoto).performClick();
		AppRun.idle();
		PhotoDetailsFragment photo = (PhotoDetailsFragment) AppRun.top(section);
		// The photo pager receives the whole ideabook's picture list, not just the tapped photo.
		assertEquals(photos.getChildCount(), photo.getArguments().getParcelableArrayList("PictrueSimpList").size());
		AppRun.waitFor("the designer bar", () -> section.findViewById(R.id.ll_appointment).getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, section.findViewById(R.id.ll_online_consulting).getVisibility());
		section.onBackPressed();
		AppRun.idle();
		// Checks identity: back must return to the same detail fragment instance, not a rebuilt
		// one.
		assertTrue(AppRun.top(section) == detail);

		// comment: login first, then the comment page
		main.findViewById(R.id.imgLineComments_layout).performClick();
		AppRun.idle();
		// No user is logged in yet, so the comment button shows the login page first.
		assertTrue(AppRun.top(section) instanceof LoginFragment);
		Steps.login(section);
		AppRun.waitFor("comment page", () -> AppRun.top(section) instanceof IdeabookCommentFragment);
		EditText input = (EditText) section.findViewById(R.id.tv_add_comment);
		section.findViewById(R.id.tv_commit).performClick();
		// An empty comment is refused with a toast, and the comment page stays open.
		assertEquals("请输入内容", Steps.toast());
		input.setText("客厅的配色很舒服");
		section.findViewById(R.id.tv_commit).performClick();
		// A successful send pops back to the detail page.
		AppRun.waitFor("comment sent", () -> AppRun.top(section) == detail);
		assertEquals("评论成功", Steps.toast());

		// the ideabook, opened again, shows the new comment first
		main.findViewById(R.id.tvBkBack).performClick();
		AppRun.idle();
		list.performItemClick(null, 3, 0);
		AppRun.idle();
		final View again = Steps.currentPage(Steps.pager((IdeabookDetailsFragment) AppRun.top(section)));
		AppRun.waitFor("ideabook detail", () -> ((LinearLayout) again.findViewById(R.id.llCmsContainer)).getChildCount() > 0);
		// Reopening loads the ideabook afresh, so the count rises from 2 to 3.
		assertEquals("3 评论", Steps.text(again, R.id.tvCommentsNum));
		View first = ((LinearLayout) again.findViewById(R.id.llCmsContainer)).getChildAt(0);
		assertEquals("客厅的配色很舒服", Steps.text(first, R.id.tvCmContent));
		// The new comment is credited to the demo user logged in above.
		assertEquals("demo", Steps.text(first, R.id.tvCmUser));

		// a second tap while sending posts one comment and closes only the comment page
		IdeabookDetailsFragment reopened = (IdeabookDetailsFragment) AppRun.top(section);
		// The user is logged in now, so openComment reaches the comment page directly.
		openComment(main, section).setText("想要同款吊灯");
		section.findViewById(R.id.tv_commit).performClick();
		// The second tap lands while the first send is still queued or running.
		section.findViewById(R.id.tv_commit).performClick();
		// Both possible sends have run and their replies have been delivered before the checks.
		sendsDone();
		assertTrue(AppRun.top(section) == reopened);
		// Steps.count counts occurrences in the server's reply, so 1 means the double tap stored a
		// single comment.
		assertEquals(1, Steps.count(Steps.server("DetailAlbum", "specialid", book.specialid), "想要同款吊灯"));
		// back while sending: a reply that comes after the page has gone does not close the ideabook too
		openComment(main, section).setText("灯光也好");
		// While the latch is closed, the send queued by the click cannot run, so the back press
		// happens before any reply.
		CountDownLatch held = holdTasks();
		try {
			section.findViewById(R.id.tv_commit).performClick();
			section.findViewById(R.id.tv_back).performClick();
			AppRun.idle();
		} finally {
			// Opened in finally so a throwing click cannot leave the serial executor blocked for
			// later tasks.
			held.countDown();
		}
		sendsDone();
		// The late reply must not pop the detail page that is now on top.
		assertTrue(AppRun.top(section) == reopened);
	}

	/**
	 * Waits for the comment page itself, so it expects the user to be logged in already.
	 */
	private static EditText openComment(MainActivity main, final BaseFragmentActivity section) {
		main.findViewById(R.id.imgLineComments_layout).performClick();
		AppRun.waitFor("comment page", () -> AppRun.top(section) instanceof IdeabookCommentFragment);
		return (EditText) section.findViewById(R.id.tv_add_comment);
	}

	/** Holds the AsyncTasks queued after this call (they run one after another) until the latch opens. */
	private static CountDownLatch holdTasks() {
		CountDownLatch open = new CountDownLatch(1);
		// This task occupies the serial executor until the latch opens; everything queued after it
		// waits behind it.
		AsyncTask.SERIAL_EXECUTOR.execute(() -> {
			try {
				open.await();
			} catch (InterruptedException e) {
				// Restores the interrupt flag and lets the task end, which releases the queue
				// behind it.
				Thread.currentThread().interrupt();
			}
		});
		return open;
	}

	/** Waits until the tasks queued so far have run (AsyncTasks run one after another), then their replies. */
	private static void sendsDone() {
		CountDownLatch done = new CountDownLatch(1);
		// The marker counts down only after every task queued before it has run.
		AsyncTask.SERIAL_EXECUTOR.execute(done::countDown);
		AppRun.waitFor("the sends", () -> done.getCount() == 0);
		// The finished tasks post their results to the main looper, and idle runs them.
		AppRun.idle();
	}

	@Test
	public void createAnIdeabookUnderMyIdeabooks() {
		main = AppRun.launchToMain();
		final BaseFragmentActivity mine = Steps.openMyIdeabooks(main);
		final ListView list = (ListView) mine.findViewById(R.id.listIdeabooks);
		// A non-empty title is taken as the sign that the user's ideabook list has loaded.
		AppRun.waitFor("my ideabooks", () -> Steps.text(mine.getWindow().getDecorView(), R.id.tvMiIdeabookstitle).length() > 0);
		final int before = list.getAdapter().getCount();

		PopupWindow create = Steps.openCreatePopup(main, R.id.iv_add_mibook);
		// A name of spaces only is refused inside the popup, with the error text shown and the
		// popup left open.
		Steps.createIdeabook(create, "   ");
		assertEquals("专辑名不能为空", Steps.text(create.getContentView(), R.id.tvError));
		assertTrue(create.isShowing());
		Steps.createIdeabook(create, "我的新家");
		AppRun.waitFor("created", () -> list.getAdapter().getCount() == before + 1);
		assertEquals("添加成功", Steps.toast());
		// The new ideabook shows as child view 1 of the list, with a photo count of 0.
		assertEquals("我的新家", Steps.text(list.getChildAt(1), R.id.tvBookName));
		assertEquals("0", Steps.text(list.getChildAt(1), R.id.imgPhotocount));

		// the same name again is refused and the list stays
		Steps.createIdeabook(Steps.openCreatePopup(main, R.id.iv_add_mibook), "我的新家");
		// The toast is polled until the failure text appears; the adapter count must stay at
		// before + 1.
		AppRun.waitFor("refused", () -> "添加失败".equals(Steps.toast()));
		assertEquals(before + 1, list.getAdapter().getCount());
	}
}
