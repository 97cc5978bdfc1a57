/*
 * Checks when SlideButton tells its listener: setChecked changes the state without calling
 * OnChanged, while a tap toggles the state and calls OnChanged once, with isChecked already
 * returning the new value inside the listener.
 */
package com.solvivo.home.customview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SlideButtonTest {

	@Test
	public void tapTogglesBeforeOnChangedAndSetCheckedTellsNobody() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		final SlideButton button = new SlideButton(activity);
		activity.setContentView(button);
		// Runs the queued main-thread work so that the button is attached and laid out before it
		// is touched.
		shadowOf(Looper.getMainLooper()).idle();
		// AppSettingFragment stores isChecked() from inside OnChanged
		final List<String> seen = new ArrayList<String>();
		button.SetOnChangedListener(new SlideButton.OnChangedListener() {
			@Override
			public void OnChanged(boolean CheckState) {
				seen.add(CheckState + "/" + button.isChecked());
			}
		});

		button.setChecked(true);
		assertTrue(button.isChecked());
		assertEquals(0, seen.size());

		long t = SystemClock.uptimeMillis();
		// A down and an up at the same point 50 ms apart make a tap; the button was checked, so
		// the tap turns it off and the listener records "false/false".
		button.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
		button.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 10, 10, 0));
		assertFalse(button.isChecked());
		assertEquals("[false/false]", seen.toString());

		button.setChecked(true);
		button.setChecked(false);
		// Neither programmatic change adds an entry, so seen still holds only the tap's.
		assertEquals(1, seen.size());
	}
}
