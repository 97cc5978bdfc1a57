/*
 * Shows a swipeable intro of two images after install and saves the app's versionName under the
 * "SFJ_VERSION" preference that AppStartActivity reads on later launches. There are two ways out,
 * both on the last page: tapping its image opens MainActivity, and lifting a finger on it closes
 * the activity, opening MainActivity only when the last selected page is index 1. The back key
 * does nothing here.
 */
package com.solvivo.home.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.norvevel.R;

/**
 * APP首次安装以后显示的欣赏页
 *
 */
public class AppPowerPoint extends Activity implements ViewPager.OnPageChangeListener {
	String appVersion;
	PowerPointViewPagerAdapter adapter;
	/**
	 * Of these touch coordinates, only x1 is read, in the last-page check on finger-up.
	 */
	float x = 0, y = 0, x1 = 0, y1 = 0;// 获取滑动初始值
	/**
	 * Holds the page last reported by onPageSelected and starts at 0, so a finger-up on page 0
	 * never opens MainActivity.
	 */
	int index = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ppt_layout);
		adapter = new PowerPointViewPagerAdapter();
		final ViewPager viewPagerPPt = (ViewPager) findViewById(R.id.viewPagerPPt);
		viewPagerPPt.setAdapter(adapter);
		viewPagerPPt.setOnPageChangeListener(this);
		// Returns false so the ViewPager still gets every event and keeps handling swipes.
		View.OnTouchListener ontouch = new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					x = event.getX();
					y = event.getY();
					break;
				case MotionEvent.ACTION_UP:
					x1 = event.getX();
					y1 = event.getY();
					// 在最后一页抬起手指时结束欣赏页
					if (viewPagerPPt.getCurrentItem() == adapter.getCount() - 1
							&& x1 > 10) {
						// With two images the last position is 1, so this opens MainActivity only
						// when page 1 was the last page selected; otherwise the intro just closes.
						if (index == 1) {
							Intent intent = new Intent(AppPowerPoint.this,
									MainActivity.class);
							startActivity(intent);
						}
						finish();
					}
					break;
				}
				return false;
			}
		};
		viewPagerPPt.setOnTouchListener(ontouch);
		// If the package lookup throws, setVersion is skipped and nothing is saved, so the intro
		// shows again on the next launch.
		try {
			appVersion = getPackageManager().getPackageInfo(getPackageName(),
					0).versionName;
			setVersion();
		} catch (Exception e) {
		}
	}

	/**
	 * Builds one inflated ppt_item page per drawable in ppts, and each page is added straight into
	 * the container.
	 */
	class PowerPointViewPagerAdapter extends PagerAdapter {

		LayoutInflater inflater = LayoutInflater
				.from(getApplicationContext());

		/**
		 * The length of this array sets the page count, and its last entry is the one that gets
		 * the click-to-finish listener.
		 */
		int[] ppts = { R.drawable.ppt2,R.drawable.ppt3 };

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		@Override
		public int getCount() {
			return ppts.length;
		}

		@Override
		public Object instantiateItem(ViewGroup container, final int position) {
			View view = inflater.inflate(R.layout.ppt_item, null);
			ImageView imgView = (ImageView) view.findViewById(R.id.pptImage);
			imgView.setImageResource(ppts[position]);
			// Only the final page gets a click listener, so tapping it always opens MainActivity
			// and closes the intro.
			if (position == ppts.length - 1) {
				imgView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(AppPowerPoint.this,
								MainActivity.class);
						startActivity(intent);
						finish();
					}
				});
			}
			container.addView(view);
			return view;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// Identity comparison works because instantiateItem returns the inflated view itself
			// as the page key.
			return view == object;
		}

	}

	@Override
	public void onPageScrollStateChanged(int arg0) {

	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {

	}

	@Override
	public void onPageSelected(int index) {
		this.index = index;
	}

	@Override
	public void onBackPressed() {
	}

	/**
	 * 保存本地版本号，作为记忆使用
	 */
	private void setVersion() {
		// Uses the same preference file and key that AppStartActivity reads to decide whether to
		// show this intro.
		SharedPreferences sharedPreferences = getSharedPreferences(
				"SFJ_VERSION", Activity.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putString("SFJ_VERSION", appVersion);
		editor.commit();
	}
}
