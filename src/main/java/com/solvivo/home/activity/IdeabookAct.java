/*
 * Shows an IdeabooksFragment inside the shared R.layout.fragment layout. It forwards this
 * activity's resume, pause and destroy to resumeAccelSenor, pauseAccelSenor and destroyAccelSenor
 * on the object returned by MainActivity.instance.getTagImageApp().
 */
package com.solvivo.home.activity;

import android.content.res.Configuration;

import com.solvivo.home.fragment.IdeabooksFragment;
import com.norvevel.R;

public class IdeabookAct extends BaseFragmentActivity {

	@Override
	protected void initView() {

		IdeabooksFragment mIdeaFragment = new IdeabooksFragment();
		startFragment(mIdeaFragment, false);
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
		// MainActivity.instance must already be set, because a null static here throws before
		// super.onResume runs.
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
		// Any exception from super.onDestroy is caught and dropped, and destroyAccelSenor has
		// already run above it.
		try {
			super.onDestroy();
		} catch (Exception e) {
		}
	}
	@Override
	public String getCurrentActivityName() {
		return "IdeabookActivity";
	}
	

}
