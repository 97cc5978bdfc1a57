/*
 * Hosts a MyHomeFragment in R.layout.fragment and ties the resume, pause and destroy lifecycle
 * steps to the AccelSenor calls on MainActivity.instance.getTagImageApp().
 */
package com.solvivo.home.activity;

import android.content.res.Configuration;

import com.solvivo.home.fragment.MyHomeFragment;
import com.norvevel.R;

public class MiHomeAct extends BaseFragmentActivity {

	@Override
	protected void initView() {
		MyHomeFragment mIndexFragment = new MyHomeFragment();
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
		// MainActivity.instance has to be assigned before this activity resumes, or this line
		// throws.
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
		try {
			// Unlike the sibling activities, super.onDestroy runs first here, and the catch
			// ensures destroyAccelSenor below is still reached if it throws.
			super.onDestroy();
		} catch (Exception e) {
		}
		MainActivity.instance.getTagImageApp().destroyAccelSenor();

	}

	@Override
	public String getCurrentActivityName() {
		return "MyHomeActivity";
	}

}
