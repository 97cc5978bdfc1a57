/*
 * Hosts ForemanIndexFragment as the root page, with no back-stack entry.
 */
package com.solvivo.home.activity;

import com.solvivo.home.fragment.ForemanIndexFragment;
import com.norvevel.R;

/**
 * 工头页面入口
 * 
 */
public class ContractorAct extends BaseFragmentActivity {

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
	public String getCurrentActivityName() {
		// Returns null, unlike the other screens, which return a name.
		return null;
	}

}
