/*
 * Robolectric tests of the zoomable picture views. A single tap on a loaded LoadZoomImageView must
 * post a message with arg1 0 to its handler. A double tap on a LazyZoomImageView must zoom it so
 * it can scroll both ways, and a TagView laid over it must move its tags with the zoom. Each view
 * is shown at 400x400 in a plain Activity, so touch coordinates are known. Touches carry explicit
 * times, and the main looper is idled by hand.
 */
package com.solvivo.home.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.norvevel.R;
import com.solvivo.home.customview.ImageViewAttacher;
import com.solvivo.home.model.TagViewList;
import com.torverio.app.base.TagImageApp;
import com.torverio.app.domain.ImageTag;
import com.torverio.app.view.OnImageTagClickListener;
import com.torverio.app.view.TagView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LazyZoomImageViewTest {
	private Activity activity;

	@Before
	public void setUp() {
		// setup() takes the activity through create, start and resume, so views can be attached.
		activity = Robolectric.buildActivity(Activity.class).setup().get();
	}

	private void show(View view) {
		activity.setContentView(view, new ViewGroup.LayoutParams(400, 400));
		// Idling the main looper runs the layout, so the view has its 400x400 size before any
		// touch.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void touch(View view, long t, int action, float x, float y) {
		// The same time serves as both down time and event time of the event.
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, y, 0));
	}

	@Test
	public void singleTapOnLoadedPictureSendsTheTapMessage() {
		final List<Integer> messages = new ArrayList<Integer>();
		Handler handler = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				messages.add(msg.arg1);
			}
		};
		LoadZoomImageView picture = new LoadZoomImageView(activity, handler, null);
		picture.load(BitmapFactory.decodeResource(activity.getResources(), R.drawable.tag));
		show(picture);

		long t = SystemClock.uptimeMillis();
		touch(picture, t, MotionEvent.ACTION_DOWN, 200, 100);
		touch(picture, t + 50, MotionEvent.ACTION_UP, 200, 100);
		// A DOWN and UP 50 ms apart form one tap. Idling 400 ms lets the wait for a possible
		// second tap run out before the messages are checked.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
		// arg1 0: the fragments toggle their bars and tags
		assertEquals("[0]", messages.toString());
	}

	@Test
	public void doubleTapZoomsKeepsThePagerOutAndTheTagsFollow() {
		TagImageApp tagImageApp = new TagImageApp(activity);
		// init gives the app its accelSenor, which the TagView needs.
		tagImageApp.init();
		// as LoadZoomImageView stacks them: the picture, then the tags over it
		LazyZoomImageView imageView = new LazyZoomImageView(activity);
		imageView.setImageResource(R.drawable.tag);
		final List<String> events = new ArrayList<String>();
		imageView.setOnViewSingleTapUpListerner(new ImageViewAttacher.OnViewSingleTapUpListerner() {
			@Override
			public void onSingleTapUp() {
				events.add("tap");
			}
		});
		TagView tagView = new TagView(activity, tagImageApp.accelSenor,
				BitmapFactory.decodeResource(activity.getResources(), R.drawable.tag));
		tagView.setTagViewClickListener(new OnImageTagClickListener() {
			@Override
			public void onImageTagViewClick(ImageTag imageTag) {
				events.add(imageTag.getId());
			}
		});
		// five tags at the quarters and the middle, ids "1".."5"
		tagView.setView(TagViewList.getList());
		imageView.setTagView(tagView);
		FrameLayout frame = new FrameLayout(activity);
		frame.addView(imageView, new FrameLayout.LayoutParams(400, 400));
		frame.addView(tagView, new FrameLayout.LayoutParams(400, 400));
		show(frame);
		// Before any zoom the picture fits, so there is nothing hidden to its left.
		assertFalse(imageView.canScrollHorizontally(-1));

		long t = SystemClock.uptimeMillis();
		// The touches go to the frame, which hands them to its last-added child first, the tag
		// view. Two taps 150 ms apart at one point make the double tap.
		touch(frame, t, MotionEvent.ACTION_DOWN, 200, 100);
		touch(frame, t + 50, MotionEvent.ACTION_UP, 200, 100);
		touch(frame, t + 150, MotionEvent.ACTION_DOWN, 200, 100);
		touch(frame, t + 200, MotionEvent.ACTION_UP, 200, 100);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
		// zoomed 2x around (200, 100): hidden parts on both sides
		assertTrue(imageView.canScrollHorizontally(-1));
		assertTrue(imageView.canScrollHorizontally(1));
		// tag "3" of the middle, (200, 200), is now drawn at (200, 300)
		t = SystemClock.uptimeMillis();
		// The point maps as x = 200 + 2·(200 − 200) = 200 and y = 100 + 2·(200 − 100) = 300.
		touch(frame, t, MotionEvent.ACTION_DOWN, 200, 300);
		touch(frame, t + 50, MotionEvent.ACTION_UP, 200, 300);
		// Only "3" is recorded. Neither the double tap nor the tap on the tag reached the
		// picture's single-tap listener, checked at once with no idling.
		assertEquals("[3]", events.toString());
	}
}
