/*
 * Puts an XListView with three adapter rows into a Robolectric activity, with a listener that
 * counts refresh and load-more callbacks, then checks header positions and when each callback
 * fires. setUp sets the listener and adapter before the list is attached and runs the main
 * looper's queued tasks. drag replays a synthetic gesture and idles the looper again, so the
 * counts are read only after posted work has run.
 */
package com.solvivo.home.utils;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.norvevel.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class XListViewTest {
	private Activity activity;
	private XListView list;
	private int refreshes;
	private int loads;

	@Before
	public void setUp() {
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		list = new XListView(activity);
		list.setXListViewListener(new XListView.IXListViewListener() {
			@Override
			public void onRefresh() {
				refreshes++;
			}

			@Override
			public void onLoadMore() {
				loads++;
			}
		});
		list.setAdapter(new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1,
				new String[] { "a", "b", "c" }));
		activity.setContentView(list);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Sends one down, ten evenly spaced moves 10 ms apart and an up 200 ms after the down. For
	 * drag(10, 40) each move adds 3 px; for drag(10, 500) each adds 49 px.
	 */
	private void drag(float fromY, float toY) {
		long t = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, fromY, 0));
		for (int i = 1; i <= 10; i++) {
			list.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, 100,
					fromY + (toY - fromY) * i / 10, 0));
		}
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, 100, toY, 0));
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void ownHeaderTakesPositionZeroBeforeTheCallersHeaders() {
		assertEquals(1, list.getHeaderViewsCount());
		assertEquals("a", list.getItemAtPosition(1));
		// IdeabooksFragment adds its caption header after setAdapter: its rows start at 2
		list.addHeaderView(new TextView(activity));
		assertEquals("a", list.getItemAtPosition(2));
	}

	@Test
	public void fullPullDownRefreshesOnceUntilStopRefresh() {
		// A 30 px pull must not refresh. The 490 px pulls show that a second full pull is ignored
		// until stopRefresh.
		drag(10, 40);
		assertEquals(0, refreshes);
		drag(10, 500);
		assertEquals(1, refreshes);
		drag(10, 500);
		assertEquals(1, refreshes);
		list.stopRefresh();
		drag(10, 500);
		assertEquals(2, refreshes);
		assertEquals(0, loads);
	}

	@Test
	public void pullUpOrFooterTapLoadsMoreUntilStopLoadMoreOrDisabled() {
		// A 300 px pull up loads once; a footer tap while that load is open is ignored until
		// stopLoadMore.
		drag(400, 100);
		assertEquals(1, loads);
		View footer = list.findViewById(R.id.xlistview_footer_content);
		footer.performClick();
		assertEquals(1, loads);
		list.stopLoadMore();
		footer.performClick();
		assertEquals(2, loads);
		list.stopLoadMore();
		list.setPullLoadEnable(false);
		footer.performClick();
		drag(400, 100);
		assertEquals(2, loads);
		assertEquals(0, refreshes);
	}
}
