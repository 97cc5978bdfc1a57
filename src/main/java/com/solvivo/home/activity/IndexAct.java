/*
 * Shows an IndexFragment inside the shared R.layout.fragment layout. It mirrors the resume, pause
 * and destroy steps onto the resumeAccelSenor, pauseAccelSenor and destroyAccelSenor calls of
 * MainActivity.instance.getTagImageApp().
 */
package com.solvivo.home.activity;

import android.content.res.Configuration;

import com.solvivo.home.fragment.IndexFragment;
import com.norvevel.R;

public class IndexAct extends BaseFragmentActivity {

	@Override
	protected void initView() {

		IndexFragment mIndexFragment = new IndexFragment();
		startFragment(mIndexFragment, false);
	}

	@Override
	protected int getContentView() {
		return R.layout.fragment;
	}

	@Override
	protected void initializedData() {

	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}
	@Override
	protected void onResume() {
		// This relies on MainActivity.instance being non-null; otherwise it fails before
		// super.onResume is reached.
		MainActivity.instance.getTagImageApp().resumeAccelSenor();
		super.onResume();

	}
	@Override
	protected void onPause() {
		MainActivity.instance.getTagImageApp().pauseAccelSenor();
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		MainActivity.instance.getTagImageApp().destroyAccelSenor();
		// Exceptions thrown by super.onDestroy are swallowed, and the sensor teardown call was
		// already made before this point.
		try {
			super.onDestroy();
		} catch (Exception e) {
		}
	}

	@Override
	public String getCurrentActivityName() {
		return "IndexActivity";
	}

}
