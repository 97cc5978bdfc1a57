/*
 * Robolectric tests of TagView taps and of how TagImageApp handles its accelerometer. The tap test
 * shows a touch is consumed only on a tag icon, which reports that tag's id. The sensor tests add
 * an accelerometer through Robolectric's sensor shadows. They call resume, pause and destroy in
 * various orders and check whether accelSenor is registered. They also feed fixed readings and
 * check the heading accelSenor reports after idling the main looper.
 */
package com.solvivo.home.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.norvevel.R;
import com.solvivo.home.model.TagViewList;
import com.torverio.app.base.TagImageApp;
import com.torverio.app.domain.ImageTag;
import com.torverio.app.view.OnImageTagClickListener;
import com.torverio.app.view.TagView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PhotoTagTest {

	@Test
	public void tapOnTagIconReportsThatTag() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		TagImageApp tagImageApp = new TagImageApp(activity);
		tagImageApp.init();
		TagView tagView = new TagView(activity, tagImageApp.accelSenor,
				BitmapFactory.decodeResource(activity.getResources(), R.drawable.tag));
		final List<String> opened = new ArrayList<String>();
		tagView.setTagViewClickListener(new OnImageTagClickListener() {
			@Override
			public void onImageTagViewClick(ImageTag imageTag) {
				opened.add(imageTag.getId());
			}
		});
		// five tags at the quarters and the middle, ids "1".."5"
		tagView.setView(TagViewList.getList());
		FrameLayout frame = new FrameLayout(activity);
		frame.addView(tagView, new FrameLayout.LayoutParams(400, 400));
		activity.setContentView(frame, new ViewGroup.LayoutParams(400, 400));
		shadowOf(Looper.getMainLooper()).idle();

		// (300, 100) is on tag 2, so its DOWN is consumed. (200, 100) lies between tags, so it is
		// not, and nothing is reported.
		assertTrue(tap(tagView, 300, 100));
		assertFalse(tap(tagView, 200, 100));
		assertEquals("[2]", opened.toString());
	}

	static boolean tap(android.view.View view, float x, float y) {
		long t = SystemClock.uptimeMillis();
		// Only whether the DOWN was consumed is returned; the UP's result is ignored. Both events
		// share the down time t, and the UP comes 50 ms later.
		boolean down = view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
		return down;
	}

	/** Gives the activity's sensor manager an accelerometer. */
	private static Sensor addAccelerometer(Activity activity) {
		Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		// The shadow sensor manager offers no accelerometer until one is added here.
		shadowOf((SensorManager) activity.getSystemService(Context.SENSOR_SERVICE)).addSensor(accelerometer);
		return accelerometer;
	}

	@Test
	public void sensorFollowsRepeatedLifecycleCallsFromSeveralActivities() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		addAccelerometer(activity);
		ShadowSensorManager shadowSensors = shadowOf((SensorManager) activity.getSystemService(Context.SENSOR_SERVICE));
		TagImageApp tagImageApp = new TagImageApp(activity);
		tagImageApp.init();

		// Two resumes leave the listener registered, and the two pauses after them leave it
		// unregistered.
		tagImageApp.resumeAccelSenor();
		tagImageApp.resumeAccelSenor();
		assertTrue(shadowSensors.hasListener(tagImageApp.accelSenor));
		tagImageApp.pauseAccelSenor();
		tagImageApp.pauseAccelSenor();
		assertFalse(shadowSensors.hasListener(tagImageApp.accelSenor));
		tagImageApp.resumeAccelSenor();
		// each section activity destroys it when the main activity goes
		tagImageApp.destroyAccelSenor();
		tagImageApp.destroyAccelSenor();
		// A resume after destroy must not register the listener again.
		tagImageApp.resumeAccelSenor();
		assertFalse(shadowSensors.hasListener(tagImageApp.accelSenor));
	}

	@Test
	public void switchingSectionsKeepsOneHeadingUpdateLoop() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		Sensor accelerometer = addAccelerometer(activity);
		TagImageApp steady = new TagImageApp(activity);
		steady.init();
		steady.resumeAccelSenor();
		// one section pauses it and the next one resumes it at once
		TagImageApp switched = new TagImageApp(activity);
		switched.init();
		switched.resumeAccelSenor();
		switched.pauseAccelSenor();
		switched.resumeAccelSenor();
		// The same reading goes to both apps, so any difference in heading comes from the pause
		// and resume.
		SensorEvent tilt = SensorEventBuilder.newBuilder(accelerometer, new float[] { 4f, 8f, 2f }).build();
		steady.accelSenor.onSensorChanged(tilt);
		switched.accelSenor.onSensorChanged(tilt);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		assertTrue(steady.accelSenor.getHeading() != 0f);
		// After the same 500 ms, both headings must agree within 0.001. So the pause and immediate
		// resume must leave the second app updating at the same pace as the steady one.
		assertEquals(steady.accelSenor.getHeading(), switched.accelSenor.getHeading(), 0.001f);
	}

	@Test
	public void tiltAcrossTheSeamTurnsTheHeadingOnlyALittle() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		Sensor accelerometer = addAccelerometer(activity);
		TagImageApp tagImageApp = new TagImageApp(activity);
		tagImageApp.init();
		tagImageApp.resumeAccelSenor();
		// This reading is held for 10 s of looper time, so the heading has settled before the seam
		// is crossed.
		tagImageApp.accelSenor.onSensorChanged(SensorEventBuilder.newBuilder(accelerometer, new float[] { -1.4f, 9.7f, 1f }).build());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
		float settled = tagImageApp.accelSenor.getHeading();
		// a small tilt the other way takes the device's angle across ±180°
		tagImageApp.accelSenor.onSensorChanged(SensorEventBuilder.newBuilder(accelerometer, new float[] { 1.4f, 9.7f, 1f }).build());
		// 200 ticks of 50 ms, 10 s in all. On every tick the heading must stay within 45 of the
		// settled value, as a plain difference with no wrap applied by the test.
		for (int tick = 0; tick < 200; tick++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			assertEquals("tick " + tick, settled, tagImageApp.accelSenor.getHeading(), 45f);
		}
	}
}
