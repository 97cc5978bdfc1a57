/*
 * Hosts BiddingFragment as the root page in the shared fragment layout. It is started without a
 * back-stack entry, so the first back press goes to the double-press exit check.
 */
package com.solvivo.home.activity;

import com.solvivo.home.fragment.BiddingFragment;
import com.norvevel.R;

public class BiddingAct extends BaseFragmentActivity {

	@Override
	protected void initView() {
		BiddingFragment biddingFragment=new BiddingFragment();
		startFragment(biddingFragment, false);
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
		return "BiddingAct";
	}

}
