/*
 * Robolectric tests of collecting the home photo into ideabooks against a server that keeps what
 * each test adds. The tests cover a note, refusing a duplicate, creating an ideabook on the select
 * page, browsing them under 我的家, and two more users after a logout. Results are checked on screen
 * and in the server's XML replies from Steps.server, by counting and cutting out tags. Each later
 * test relies on data the earlier ones left, which is why the class runs in name order. The main
 * activity each test launches is handed to Steps.leave after it.
 */
package com.solvivo.home.ideabook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.norvevel.R;
import com.solvivo.home.activity.BaseFragmentActivity;
import com.solvivo.home.activity.MainActivity;
import com.solvivo.home.fragment.AppSettingFragment;
import com.solvivo.home.fragment.CollectIdeabookFragment;
import com.solvivo.home.fragment.IdeabookSelectFragment;
import com.solvivo.home.fragment.IndexFragment;
import com.solvivo.home.fragment.MiIdeabookPhotoListFragment;
import com.solvivo.home.fragment.MiIndexFragment;
import com.solvivo.home.testsupport.AppRun;

import org.junit.After;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.RobolectricTestRunner;

/**
 * The demo user collects the home photo into ideabooks (the first one made for them, then one
 * picked and created on the select page), then looks at them under 我的家. The server keeps what
 * each test adds, so the tests run in name order.
 */
@RunWith(RobolectricTestRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class CollectTest {
	/**
	 * Set by each test at launch and read by leave() after it.
	 */
	private MainActivity main;

	@After
	public void leave() {
		Steps.leave(main);
	}

	@Test
	public void a_collectMakesTheFirstIdeabookWithTheNoteAndRefusesTheDuplicate() throws Exception {
		main = AppRun.launchToMain();
		final BaseFragmentActivity home = AppRun.section(main);
		final CollectIdeabookFragment collect = Steps.openCollectFromHome(main, home);
		// no ideabook yet: one named after the user is offered
		AppRun.waitFor("albums loaded", () -> "demo的灵感专辑".equals(Steps.text(collect.getView(), R.id.tvIbookName)));
		EditText note = (EditText) home.findViewById(R.id.editInput);
		// A new char array holds only '\0', so the replace gives a string of 1001 'a', one past
		// the 1000-character limit the toast names.
		note.setText(new String(new char[1001]).replace('\0', 'a'));
		home.findViewById(R.id.tvEnter).performClick();
		assertEquals("输入内容过长，请输入不超过500个汉字或1000个字符", Steps.toast());
		// The same page instance must still be on top, showing the save was refused.
		assertTrue(AppRun.top(home) == collect);

		note.setText("想要这样的电视墙");
		home.findViewById(R.id.tvEnter).performClick();
		AppRun.waitFor("back home", () -> AppRun.top(home) instanceof IndexFragment);
		// Exactly one <special> shows only one ideabook was made. Its id, cut from between the
		// specialid tags, is used to fetch the details that hold the note.
		String mine = Steps.server("MyAlbum", "soufunname", "demo");
		assertEquals(1, Steps.count(mine, "<special>"));
		assertTrue(mine.contains("<specialname>demo的灵感专辑</specialname>"));
		String id = Steps.between(mine, "<specialid>", "</specialid>");
		assertTrue(Steps.server("DetailAlbum", "specialid", id).contains("<PContent>想要这样的电视墙</PContent>"));

		// the same photo again into the same ideabook is refused, and the page stays
		final CollectIdeabookFragment again = Steps.openCollectFromHome(main, home);
		AppRun.waitFor("albums loaded", () -> "demo的灵感专辑".equals(Steps.text(again.getView(), R.id.tvIbookName)));
		// The same photo is sent again into the same ideabook. The refusal shows in a popup, and
		// the server still holds one <Pics> entry.
		home.findViewById(R.id.tvEnter).performClick();
		AppRun.waitFor("duplicate message", () -> Steps.popupText(R.id.tv_message_content) != null);
		assertEquals("美图已经在此灵感专辑里", Steps.popupText(R.id.tv_message_content));
		assertTrue(AppRun.top(home) == again);
		assertEquals(1, Steps.count(Steps.server("DetailAlbum", "specialid", id), "<Pics>"));
	}

	@Test
	public void b_pickTheTargetAndCreateItOnTheSelectPage() throws Exception {
		main = AppRun.launchToMain();
		final BaseFragmentActivity home = AppRun.section(main);
		final CollectIdeabookFragment collect = Steps.openCollectFromHome(main, home);
		AppRun.waitFor("albums loaded", () -> "demo的灵感专辑".equals(Steps.text(collect.getView(), R.id.tvIbookName)));
		home.findViewById(R.id.rtContainer_1).performClick();
		AppRun.idle();
		final IdeabookSelectFragment select = (IdeabookSelectFragment) AppRun.top(home);
		ListView albums = (ListView) home.findViewById(R.id.lvIdeabookList);
		// Only the ideabook made in the previous test is listed.
		assertEquals(1, albums.getAdapter().getCount());

		// the name rules, then a name the user already has: refused, the page stays
		PopupWindow create = Steps.openCreatePopup(home, R.id.imgCreate);
		Steps.createIdeabook(create, "");
		assertEquals("专辑名不能为空", Steps.text(create.getContentView(), R.id.tvError));
		// 31 家 between spaces is one past the 30 allowed, even if the spaces are not counted.
		Steps.createIdeabook(create, "  " + new String(new char[31]).replace('\0', '家') + "  ");
		assertEquals("专辑名太长", Steps.text(create.getContentView(), R.id.tvError));
		Steps.createIdeabook(create, "demo的灵感专辑");
		// Reusing a name the user already has is refused by toast. The select page stays, and the
		// collect target keeps its old name.
		AppRun.waitFor("refused", () -> "添加失败".equals(Steps.toast()));
		AppRun.idle();
		assertTrue(AppRun.top(home) == select);
		assertEquals("demo的灵感专辑", Steps.text(collect.getView(), R.id.tvIbookName));

		// a new name (30 characters is still allowed) becomes the target
		final String name = "卧室想法" + new String(new char[26]).replace('\0', '好');
		Steps.createIdeabook(Steps.openCreatePopup(home, R.id.imgCreate), name);
		AppRun.waitFor("back to collect", () -> AppRun.top(home) == collect);
		assertEquals(name, Steps.text(collect.getView(), R.id.tvIbookName));
		home.findViewById(R.id.tvEnter).performClick();
		AppRun.waitFor("back home", () -> AppRun.top(home) instanceof IndexFragment);
		String mine = Steps.server("MyAlbum", "soufunname", "demo");
		// Two ideabooks, each with one photo: the same photo is now in both.
		assertEquals(2, Steps.count(mine, "<special>"));
		assertTrue(mine.contains("<specialname>" + name + "</specialname>"));
		assertEquals(2, Steps.count(mine, "<picnum>1</picnum>"));
	}

	@Test
	public void c_myIdeabooksAndTheirPhotos() {
		main = AppRun.launchToMain();
		final BaseFragmentActivity mine = Steps.openMyIdeabooks(main);
		AppRun.waitFor("my ideabooks", () -> AppRun.top(mine) instanceof MiIndexFragment);
		final ListView list = (ListView) mine.findViewById(R.id.listIdeabooks);
		// The adapter holds the two ideabooks plus two entries that are not ideabooks.
		AppRun.waitFor("list", () -> list.getAdapter().getCount() == 2 + 2);
		assertEquals("demo的灵感专辑", Steps.text(mine.getWindow().getDecorView(), R.id.tvMiIdeabookstitle));
		assertTrue(Steps.text(list.getChildAt(1), R.id.tvBookName).startsWith("卧室想法"));
		assertEquals("1", Steps.text(list.getChildAt(1), R.id.imgPhotocount));
		assertEquals("demo的灵感专辑", Steps.text(list.getChildAt(2), R.id.tvBookName));

		// Opening child 2, demo's first ideabook, shows its photo grid with the one photo.
		list.performItemClick(list.getChildAt(2), 2, 0);
		AppRun.idle();
		assertTrue(AppRun.top(mine) instanceof MiIdeabookPhotoListFragment);
		final GridView grid = (GridView) mine.findViewById(R.id.gvIdeabooksPhotos);
		AppRun.waitFor("photos", () -> grid.getAdapter() != null && grid.getAdapter().getCount() == 1);
	}

	@Test
	public void d_afterALogoutAnotherUserCollectsIntoTheirOwnNewIdeabook() throws Exception {
		main = AppRun.launchToMain();
		final BaseFragmentActivity home = AppRun.section(main);
		// The helper's extra arguments sign in as zoe with this password. zoe gets an ideabook
		// named after her.
		final CollectIdeabookFragment first = Steps.openCollectFromHome(main, home, "zoe", "654321");
		AppRun.waitFor("albums loaded", () -> "zoe的灵感专辑".equals(Steps.text(first.getView(), R.id.tvIbookName)));
		home.findViewById(R.id.tvEnter).performClick();
		AppRun.waitFor("back home", () -> AppRun.top(home) instanceof IndexFragment);

		// Section 7 is 我的家, where settings hold the logout.
		final BaseFragmentActivity mine = Steps.openSection(main, 7);
		mine.findViewById(R.id.rl_set).performClick();
		AppRun.waitFor("settings", () -> AppRun.top(mine) instanceof AppSettingFragment);
		mine.findViewById(R.id.tvExitlogin).performClick();
		AppRun.idle();

		// Back in section 1, the collect flow signs in as lily.
		final BaseFragmentActivity again = Steps.openSection(main, 1);
		final CollectIdeabookFragment collect = Steps.openCollectFromHome(main, again, "lily", "654321");
		AppRun.waitFor("lily's ideabook offered", () -> "lily的灵感专辑".equals(Steps.text(collect.getView(), R.id.tvIbookName)));
		again.findViewById(R.id.tvEnter).performClick();
		AppRun.waitFor("back home", () -> AppRun.top(again) instanceof IndexFragment);
		// lily has exactly one ideabook holding the photo. zoe's count is unchanged, so lily's
		// collect did not go into zoe's ideabook.
		String hers = Steps.server("MyAlbum", "soufunname", "lily");
		assertEquals(1, Steps.count(hers, "<special>"));
		assertTrue(hers.contains("<picnum>1</picnum>"));
		assertEquals(1, Steps.count(Steps.server("MyAlbum", "soufunname", "zoe"), "<picnum>1</picnum>"));
	}
}
