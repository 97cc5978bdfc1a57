/*
 * Builds the "my home" screen: a login button and rows for idea books, free consultation chat,
 * bespoke bookings, posted bids and settings. Every click goes through onClick. The three
 * login-gated rows pass their fragment to startWithLogin, which opens it directly or first opens
 * LoginFragment with a listener that closes the login screen and then opens the fragment.
 * refresh(), run from onResume once the views exist, sets the button text, the "not logged in"
 * hints and the unread badge from mApplication and ChatDB. Child fragments are created on first
 * click and cached in fields, so later visits reuse the same instance.
 */
package com.solvivo.home.fragment;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solvivo.home.analytic.Analytics;
import com.solvivo.home.chat.activity.ChatListActivity;
import com.solvivo.home.chat.db.ChatDB;
import com.solvivo.home.model.UserInfo;
import com.solvivo.home.utils.MemoryCache;
import com.norvevel.R;

/**
 * 我的家：登录按钮，我的灵感册、免费咨询（未读消息数）、我的预约、我的招标、设置。
 * 灵感册、预约、招标需要登录，未登录时先进登录页，登录成功后再进入。
 */
public class MyHomeFragment extends BaseFragment implements View.OnClickListener {
	private Button bt_login;
	private RelativeLayout rl_myideabooks, rl_free_counsel, rl_my_bespoke, rl_my_bidding, rl_set;
	/**
	 * All three hints share one visibility, driven only by login state.
	 */
	private TextView tv_not_login, tv_bespike_login, tv_whether_login;// 各行的“未登录”
	private TextView tv_red;// 未读消息数

	/**
	 * Created lazily in onClick and reused; loginFragment is created in startWithLogin.
	 */
	private LoginFragment loginFragment;
	private MiIndexFragment miIndexFragment;
	private MyBespokeAndForemans bespokeFragment;
	private MyPostedBiddingFragment postedFragment;
	private AppSettingFragment settingFragment;

	@Override
	protected View getContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return initView(inflater, container, savedInstanceState);
	}

	public View initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.myhome, container, false);
		bt_login = (Button) view.findViewById(R.id.bt_login);
		rl_myideabooks = (RelativeLayout) view.findViewById(R.id.rl_myideabooks);
		tv_not_login = (TextView) view.findViewById(R.id.tv_not_login);
		rl_free_counsel = (RelativeLayout) view.findViewById(R.id.rl_free_counsel);
		tv_red = (TextView) view.findViewById(R.id.tv_red);
		rl_my_bespoke = (RelativeLayout) view.findViewById(R.id.rl_my_bespoke);
		tv_bespike_login = (TextView) view.findViewById(R.id.tv_bespike_login);
		rl_my_bidding = (RelativeLayout) view.findViewById(R.id.rl_my_bidding);
		tv_whether_login = (TextView) view.findViewById(R.id.tv_whether_login);
		rl_set = (RelativeLayout) view.findViewById(R.id.rl_set);

		bt_login.setOnClickListener(this);
		rl_myideabooks.setOnClickListener(this);
		rl_free_counsel.setOnClickListener(this);
		rl_my_bespoke.setOnClickListener(this);
		rl_my_bidding.setOnClickListener(this);
		rl_set.setOnClickListener(this);
		Analytics.showPageView("搜房家居-2.2.0-我的家");
		return view;
	}

	/**
	 * 按登录状态和未读消息数刷新界面；回到本页时（登录、退出后）都会调用
	 */
	private void refresh() {
		boolean isLogin = mApplication.getLoginState();
		UserInfo user = mApplication.getUserInfo();
		// The username is shown only when logged in and user info exists; otherwise the button
		// keeps the login label.
		bt_login.setText(isLogin && user != null ? user.username : "登录");
		int visibility = isLogin ? View.GONE : View.VISIBLE;
		tv_not_login.setVisibility(visibility);
		tv_bespike_login.setVisibility(visibility);
		tv_whether_login.setVisibility(visibility);

		int count = ChatDB.getInstance(mApplication).getAllNewCount();
		if (count > 0) {
			// The badge is capped for display: 150 unread shows "99+", 7 shows "7"; zero or less
			// hides it.
			tv_red.setText(count > 99 ? "99+" : String.valueOf(count));
			tv_red.setVisibility(View.VISIBLE);
		} else {
			tv_red.setVisibility(View.GONE);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bt_login:
			// When already logged in, tapping the button does nothing; otherwise
			// startWithLogin(null) logs in without opening anything afterwards.
			if (!mApplication.getLoginState()) {
				startWithLogin(null);
			}
			break;
		case R.id.rl_myideabooks:
			Analytics.trackEvent("搜房家居-2.2.0-我的家", "点击", "我的灵感册", 1);
			if (miIndexFragment == null) {
				miIndexFragment = new MiIndexFragment();
			}
			startWithLogin(miIndexFragment);
			break;
		case R.id.rl_free_counsel:
			Analytics.trackEvent("搜房家居-2.2.0-我的家", "点击", "免费咨询", 1);
			// Opens the chat list without any login check.
			startActivity(new Intent(parentActivity, ChatListActivity.class));
			break;
		case R.id.rl_my_bespoke:
			Analytics.trackEvent("搜房家居-2.2.0-我的家", "点击", "我的预约", 1);
			if (bespokeFragment == null) {
				bespokeFragment = new MyBespokeAndForemans();
				// The bundle is created only once; startTarget later writes the user id into this
				// same bundle, so the fragment must exist before startTarget runs.
				Bundle bundle = new Bundle();
				bundle.putString("back_text", "我的家");
				bespokeFragment.setArguments(bundle);
			}
			startWithLogin(bespokeFragment);
			break;
		case R.id.rl_my_bidding:
			Analytics.trackEvent("搜房家居-2.2.0-我的家", "点击", "我的招标", 1);
			if (postedFragment == null) {
				postedFragment = new MyPostedBiddingFragment();
			}
			startWithLogin(postedFragment);
			break;
		case R.id.rl_set:
			Analytics.trackEvent("搜房家居-2.2.0-我的家", "点击", "设置", 1);
			if (settingFragment == null) {
				settingFragment = new AppSettingFragment();
			}
			// Settings open without requiring login.
			parentActivity.startFragment(settingFragment, true);
			break;
		}
	}

	/**
	 * 已登录直接进入target；未登录先登录，成功后回到本页再进入target（target为null时只登录）
	 */
	private void startWithLogin(final BaseFragment target) {
		if (mApplication.getLoginState()) {
			startTarget(target);
			return;
		}
		// Reused across calls; the listener is replaced each time, so only the latest requested
		// target opens after login.
		if (loginFragment == null) {
			loginFragment = new LoginFragment();
		}
		loginFragment.setOnLoginSuccessedListener(new LoginFragment.OnLoginSuccessedListener() {

			@Override
			public void onLoginSuccessed() {
				// Pops the login screen first, so the target is pushed above this page instead of
				// above the login screen.
				parentActivity.backFragment();
				startTarget(target);
			}
		});
		parentActivity.startFragment(loginFragment, true);
	}

	private void startTarget(BaseFragment target) {
		if (target == null) {
			return;
		}
		// 我的预约按当前用户查询
		if (target == bespokeFragment) {
			// Rewritten on every entry, so after a different user logs in the fragment receives
			// that user's id.
			bespokeFragment.getArguments().putString("soufunid", mApplication.getUserInfo().userid);
		}
		parentActivity.startFragment(target, true);
	}

	@Override
	public void onResume() {
		// bt_login is null until the view has been built, and refresh() needs the views.
		if (bt_login != null) {
			// Runs on every return to this page, so logging in or out elsewhere is reflected here.
			refresh();
		}
		super.onResume();
	}

	@Override
	protected View getHeadView() {
		return null;
	}

	@Override
	protected boolean getSlidEnable() {
		return true;
	}

	@Override
	protected int getScrrenOrientation() {
		MemoryCache.CurActivityIsOrientationLandscape = false;
		// Same MemoryCache side effect as the other screens: marks the current screen as not
		// landscape.
		return ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
	}

	@Override
	protected int getWindowScrrenFeature() {
		return 3;
	}
}
