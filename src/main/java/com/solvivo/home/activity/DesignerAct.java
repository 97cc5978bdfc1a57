/*
 * Hosts DesignerIndexFragment as the root page without a back-stack entry. It drives the
 * accelerometer on MainActivity's tag-image object through this activity's resume, pause and
 * destroy.
 */
package com.solvivo.home.activity;

import com.solvivo.home.fragment.DesignerIndexFragment;
import com.norvevel.R;

/**
 * 设计师页面入口
 *
 */
public class DesignerAct extends BaseFragmentActivity {

	@Override
	protected void initView() {
		DesignerIndexFragment designerFragment=new DesignerIndexFragment();
		startFragment(designerFragment, false);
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
		return "DesignerActivity";
	}
}
