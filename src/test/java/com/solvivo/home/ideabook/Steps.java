package com.solvivo.home.ideabook;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Adapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.norvevel.R;
import com.solvivo.home.activity.BaseFragmentActivity;
import com.solvivo.home.activity.MainActivity;
import com.solvivo.home.fragment.BaseFragment;
import com.solvivo.home.fragment.CollectIdeabookFragment;
import com.solvivo.home.fragment.LoginFragment;
import com.solvivo.home.fragment.MiIndexFragment;
import com.solvivo.home.model.AlbumSearchList;
import com.solvivo.home.model.IdeabooksTag;
import com.solvivo.home.net.HttpApi;
import com.solvivo.home.testsupport.AppRun;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;

/** What a user does on the ideabook and question screens, as the tests repeat it. */
class Steps {

	/** Picks a side menu row (1 主页 ... 3 灵感专辑 ... 7 我的家) and returns the section shown. */
	static BaseFragmentActivity openSection(MainActivity main, int row) {
		ListView menu = (ListView) main.findViewById(R.id.left_drawer);
		menu.performItemClick(null, row, 0);
		AppRun.idle();
		return AppRun.section(main);
	}

	/** Leaves the app between tests: MainActivity stops listening on the bus, as in its onStop. */
	static void leave(MainActivity main) {
		if (main != null && de.greenrobot.event.EventBus.getDefault().isRegistered(main)) {
			de.greenrobot.event.EventBus.getDefault().unregister(main);
		}
	}

	/** Logs the demo user (or another) in on the login page on top of the section. */
	static void login(final BaseFragmentActivity section) {
		login(section, "demo", "123456");
	}

	static void login(final BaseFragmentActivity section, String name, String password) {
		final BaseFragment login = AppRun.top(section);
		if (!(login instanceof LoginFragment)) {
			throw new AssertionError("login page expected, found " + login);
		}
		((EditText) section.findViewById(R.id.inputUserName)).setText(name);
		((EditText) section.findViewById(R.id.inputUserPwd)).setText(password);
		section.findViewById(R.id.btnLogin).performClick();
		AppRun.waitFor("login", () -> AppRun.top(section) != login);
		AppRun.idle();
	}

	/** 我的家, then 我的灵感专辑, logging the demo user in when asked; the 我的家 section. */
	static BaseFragmentActivity openMyIdeabooks(MainActivity main) {
		BaseFragmentActivity mine = openSection(main, 7);
		mine.findViewById(R.id.rl_myideabooks).performClick();
		AppRun.idle();
		if (!(AppRun.top(mine) instanceof MiIndexFragment)) {
			login(mine);
		}
		return mine;
	}

	/** Ideabook rows in the list (its own header, the caption header and the footer left out). */
	static int books(ListView list) {
		return list.getAdapter().getCount() - 3;
	}

	static AlbumSearchList book(ListView list, int i) {
		return (AlbumSearchList) list.getAdapter().getItem(i + 2);
	}

	static int distinctBooks(ListView list) {
		Set<String> ids = new HashSet<String>();
		for (int i = 0; i < books(list); i++) {
			ids.add(book(list, i).specialid);
		}
		return ids.size();
	}

	static String tagNames(ListView tags) {
		List<String> names = new ArrayList<String>();
		Adapter a = tags.getAdapter();
		for (int i = 0; i < a.getCount(); i++) {
			names.add(((IdeabooksTag) a.getItem(i)).tagname);
		}
		return names.toString();
	}

	static void clickTag(ListView tags, String name) {
		Adapter a = tags.getAdapter();
		for (int i = 0; i < a.getCount(); i++) {
			if (((IdeabooksTag) a.getItem(i)).tagname.equals(name)) {
				tags.performItemClick(null, i, 0);
				AppRun.idle();
				return;
			}
		}
		throw new AssertionError("no tag " + name);
	}

	static ViewPager pager(BaseFragment detail) {
		return (ViewPager) ((android.view.ViewGroup) detail.getView().findViewById(R.id.rl_ideabook_detail)).getChildAt(0);
	}

	/** The page view of the pager's current item: the one its scroll shows. */
	static View currentPage(ViewPager pager) {
		AppRun.idle();
		int want = pager.getScrollX();
		for (int i = 0; i < pager.getChildCount(); i++) {
			if (pager.getChildAt(i).getLeft() == want) {
				return pager.getChildAt(i);
			}
		}
		throw new AssertionError("no page at " + pager.getCurrentItem());
	}

	static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	/** Text of the latest toast, whether made by Toast.makeText or by ToastUtils's own view. */
	static String toast() {
		android.widget.Toast t = ShadowToast.getLatestToast();
		if (t == null) {
			return null;
		}
		View v = t.getView();
		TextView own = v == null ? null : (TextView) v.findViewById(R.id.tv_toast);
		return own != null ? own.getText().toString() : ShadowToast.getTextOfLatestToast();
	}

	/** From the home photo: head bar "more", 加入灵感册, the login when needed; the collect page. */
	static CollectIdeabookFragment openCollectFromHome(MainActivity main, final BaseFragmentActivity home) {
		return openCollectFromHome(main, home, "demo", "123456");
	}

	static CollectIdeabookFragment openCollectFromHome(MainActivity main, final BaseFragmentActivity home, String name,
			String password) {
		AppRun.waitFor("home photo", () -> text(home.getWindow().getDecorView(), R.id.tv_designer_name).length() > 0);
		main.findViewById(R.id.iv_menu_more).performClick();
		AppRun.idle();
		latestPopup().getContentView().findViewById(R.id.ll_head_addtoideabook).performClick();
		AppRun.idle();
		if (AppRun.top(home) instanceof LoginFragment) {
			login(home, name, password);
		}
		AppRun.waitFor("collect page", () -> AppRun.top(home) instanceof CollectIdeabookFragment);
		return (CollectIdeabookFragment) AppRun.top(home);
	}

	static PopupWindow latestPopup() {
		return Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
	}

	/** Text of a view in the popup on screen, or null when none shows. */
	static String popupText(int id) {
		PopupWindow p = latestPopup();
		return p == null || !p.isShowing() ? null : text(p.getContentView(), id);
	}

	static PopupWindow openCreatePopup(android.app.Activity screen, int button) {
		screen.findViewById(button).performClick();
		AppRun.idle();
		return latestPopup();
	}

	static void createIdeabook(PopupWindow create, String name) {
		((EditText) create.getContentView().findViewById(R.id.inputIdeabookName)).setText(name);
		create.getContentView().findViewById(R.id.tvAdd).performClick();
		AppRun.idle();
	}

	/** Asks the replacement server directly, to see what a job stored there. */
	static String server(String command, String... params) throws Exception {
		Map<String, String> map = new HashMap<String, String>();
		map.put("messagename", command);
		for (int i = 0; i < params.length; i += 2) {
			map.put(params[i], params[i + 1]);
		}
		return HttpApi.getString(map);
	}

	static int count(String text, String part) {
		return text.split(java.util.regex.Pattern.quote(part), -1).length - 1;
	}

	static String between(String text, String from, String to) {
		int i = text.indexOf(from) + from.length();
		return text.substring(i, text.indexOf(to, i));
	}
}
