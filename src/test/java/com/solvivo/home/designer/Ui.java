/*
 * Static helpers that act like a user on the app's screens: side-menu picks, taps on list rows and
 * views, and reading texts. Every tap is followed by AppRun.idle, so work it queues runs before
 * the caller looks. The popup and started-intent readers go through Robolectric's shadow of the
 * application.
 */
package com.solvivo.home.designer;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.norvevel.R;
import com.solvivo.home.activity.BaseFragmentActivity;
import com.solvivo.home.activity.MainActivity;
import com.solvivo.home.fragment.BaseFragment;
import com.solvivo.home.testsupport.AppRun;

import org.robolectric.RuntimeEnvironment;

/** What a user does on the designer, foreman, booking and bid screens. */
final class Ui {
	/**
	 * Positions in the side menu's list, passed as is to performItemClick.
	 */
	static final int HOME = 1, DESIGNERS = 4, FOREMEN = 5, BIDDING = 6, MY_HOME = 7;

	/** Picks a section in the side menu. */
	static BaseFragmentActivity open(MainActivity main, int item) {
		ListView menu = (ListView) main.findViewById(R.id.left_drawer);
		menu.performItemClick(null, item, 0);
		AppRun.idle();
		return AppRun.section(main);
	}

	/** Waits until the section shows a page of this class. */
	static <T extends BaseFragment> T page(final BaseFragmentActivity section, final Class<T> cls) {
		// Waits for the top page to be of this class, then casts it. The top page is read again
		// for the cast.
		AppRun.waitFor(cls.getSimpleName(), () -> cls.isInstance(AppRun.top(section)));
		return cls.cast(AppRun.top(section));
	}

	/** Taps the row showing this text in a filter drawer's list. */
	static void pick(View drawer, String text) {
		ListView list = (ListView) drawer.findViewById(R.id.lv_select_menu_bidding);
		// Each row view is built through getView with no recycled view, just to read its text. The
		// matching row and its index go to performItemClick. If no row matches, an AssertionError
		// is thrown.
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			if (text.equals(((TextView) row.findViewById(R.id.tv_city_value)).getText().toString())) {
				list.performItemClick(row, i, 0);
				AppRun.idle();
				return;
			}
		}
		throw new AssertionError("no row " + text + " in the drawer");
	}

	static void click(View root, int id) {
		root.findViewById(id).performClick();
		AppRun.idle();
	}

	static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	/**
	 * Sets the text only; there is no click and no idle.
	 */
	static void type(View root, int id, String text) {
		((TextView) root.findViewById(id)).setText(text);
	}

	static PopupWindow popup() {
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
	}

	static Intent started() {
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}
}
