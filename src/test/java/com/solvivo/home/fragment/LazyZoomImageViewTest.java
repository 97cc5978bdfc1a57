package com.solvivo.home.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.BitmapFactory;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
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
	private LazyZoomImageView imageView;
	private TagView tagView;
	private FrameLayout frame;
	private int singleTaps;
	private final List<String> opened = new ArrayList<String>();

	@Before
	public void setUp() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		TagImageApp tagImageApp = new TagImageApp(activity);
		tagImageApp.init();
		// as LoadZoomImageView stacks them: the picture, then the tags over it
		imageView = new LazyZoomImageView(activity);
		imageView.setImageResource(R.drawable.tag);
		imageView.setOnViewSingleTapUpListerner(new ImageViewAttacher.OnViewSingleTapUpListerner() {
			@Override
			public void onSingleTapUp() {
				singleTaps++;
			}
		});
		tagView = new TagView(activity, tagImageApp.accelSenor,
				BitmapFactory.decodeResource(activity.getResources(), R.drawable.tag));
		tagView.setTagViewClickListener(new OnImageTagClickListener() {
			@Override
			public void onImageTagViewClick(ImageTag imageTag) {
				opened.add(imageTag.getId());
			}
		});
		tagView.setView(TagViewList.getList());
		imageView.setTagView(tagView);
		frame = new FrameLayout(activity);
		frame.addView(imageView, new FrameLayout.LayoutParams(400, 400));
		frame.addView(tagView, new FrameLayout.LayoutParams(400, 400));
		activity.setContentView(frame, new ViewGroup.LayoutParams(400, 400));
		shadowOf(Looper.getMainLooper()).idle();
	}

	private void touch(long t, int action, float x, float y) {
		frame.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, y, 0));
	}

	@Test
	public void singleTapBesideTheTagsReachesTheListener() {
		long t = SystemClock.uptimeMillis();
		touch(t, MotionEvent.ACTION_DOWN, 200, 100);
		touch(t + 50, MotionEvent.ACTION_UP, 200, 100);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
		assertEquals(1, singleTaps);
		assertEquals(0, opened.size());
	}

	@Test
	public void doubleTapZoomsKeepsThePagerOutAndTheTagsFollow() {
		assertFalse(imageView.canScrollHorizontally(-1));
		long t = SystemClock.uptimeMillis();
		touch(t, MotionEvent.ACTION_DOWN, 200, 100);
		touch(t + 50, MotionEvent.ACTION_UP, 200, 100);
		touch(t + 150, MotionEvent.ACTION_DOWN, 200, 100);
		touch(t + 200, MotionEvent.ACTION_UP, 200, 100);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
		assertEquals(0, singleTaps);
		// zoomed 2x around (200, 100): hidden parts on both sides
		assertTrue(imageView.canScrollHorizontally(-1));
		assertTrue(imageView.canScrollHorizontally(1));
		// tag "3" of the middle, (200, 200), is now drawn at (200, 300)
		t = SystemClock.uptimeMillis();
		touch(t, MotionEvent.ACTION_DOWN, 200, 300);
		touch(t + 50, MotionEvent.ACTION_UP, 200, 300);
		assertEquals("[3]", opened.toString());
	}
}
