/*
 * Hosts ForemanIndexFragment as the root page without a back-stack entry. Like DesignerAct, it
 * passes resume, pause and destroy on to MainActivity's tag-image accelerometer.
 */
package com.solvivo.home.activity;

import com.solvivo.home.fragment.ForemanIndexFragment;
import com.norvevel.R;

/**
 * 工头页面入口
 *
 */
public class ForemansAct extends BaseFragmentActivity {

	@Override
	protected void initView() {
		ForemanIndexFragment foremanFragment=new ForemanIndexFragment();
		startFragment(foremanFragment, false);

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
		//资源的开启和关闭从MainActivity 来做
		MainActivity.instance.getTagImageApp().resumeAccelSenor();
		super.onResume();
	}

	@Override
	protected void onPause() {
		//资源的开启和关闭从MainActivity 来做
		MainActivity.instance.getTagImageApp().pauseAccelSenor();
		super.onPause();
	}
	
	@Override
	protected void onDestroy() {
		//资源的开启和关闭从MainActivity 来做
		MainActivity.instance.getTagImageApp().destroyAccelSenor();
		super.onDestroy();
	}

	@Override
	public String getCurrentActivityName() {
		return "ForemansActivity";
	}
}
