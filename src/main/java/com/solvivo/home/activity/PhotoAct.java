/*
 * Displays a PhotoFragment in the shared R.layout.fragment container and pairs resume, pause and
 * destroy with the AccelSenor calls on MainActivity.instance.getTagImageApp().
 */
package com.solvivo.home.activity;

import com.solvivo.home.fragment.PhotoFragment;
import com.norvevel.R;

public class PhotoAct extends BaseFragmentActivity {

	@Override
	protected void initView() {
		PhotoFragment mPhotoFragment = new PhotoFragment();
		startFragment(mPhotoFragment, false);
	}

	@Override
	protected int getContentView() {
		return R.layout.fragment;
	}

	@Override
	protected void initializedData() {

	}

	@Override
	protected void onResume() {
		// MainActivity.instance must be non-null when this runs.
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
		// A failure inside super.onDestroy is caught and ignored, and the sensor teardown has
		// already happened above.
		try {
			super.onDestroy();
		} catch (Exception e) {
		}
	}

	@Override
	public String getCurrentActivityName() {
		return "PhotoActivity";
	}
}
