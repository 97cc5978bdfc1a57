/*
 * Builds the renovation request form, checks it and posts it as a bidding release, and shows the
 * server's applicant count next to both release buttons. City and style come from the drawer menu,
 * the community from a reused ChooseCommunityOfBiddingFragment, and the room type from four
 * tappable labels whose choice is stored in rooms. initPhone uses the login state to decide
 * whether the phone is locked or a code is required, and onResume runs it again when that state
 * has changed. A successful release may log the user in from the response, refreshes the count and
 * opens BiddingSuccessFragment. The fragment registers on the default EventBus so events can close
 * the drawer.
 */
package com.solvivo.home.fragment;

import android.content.pm.ActivityInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solvivo.home.analytic.Analytics;
import com.solvivo.home.customview.DrawerLayoutMenuBidding;
import com.solvivo.home.customview.XDrawerLayout;
import com.solvivo.home.manager.APPConfiguration;
import com.solvivo.home.model.BiddingFragmentEvent;
import com.solvivo.home.model.City;
import com.solvivo.home.model.CommunityInBidding;
import com.solvivo.home.model.HomeStyle;
import com.solvivo.home.model.MessageEvent;
import com.solvivo.home.model.NumberOfApplicationInBidding;
import com.solvivo.home.model.PhoneCodeLoginBidding;
import com.solvivo.home.model.PhoneCodeNotLoginBidding;
import com.solvivo.home.model.ReleaseBiddingData;
import com.solvivo.home.model.UserInfo;
import com.solvivo.home.net.HttpApi;
import com.solvivo.home.net.XmlParserManager;
import com.solvivo.home.utils.MemoryCache;
import com.solvivo.home.utils.StringUtils;
import com.solvivo.home.utils.Util;
import com.norvevel.R;

import de.greenrobot.event.EventBus;

import java.util.HashMap;
import java.util.Map;

/**
 * 我要装修（发布招标）：城市、风格侧拉菜单，小区，面积、预算、户型、要求，称呼、手机号和验证码。
 * 发布成功后进入BiddingSuccessFragment；未登录用户用返回的账号信息登录。
 */
public class BiddingFragment extends BaseFragment implements View.OnClickListener {
	private XDrawerLayout xdl_slide;
	private LinearLayout ll_menu_select;// 侧拉菜单
	private DrawerLayoutMenuBidding mDrawerLayoutMenuBidding;
	private LinearLayout ll_remind;// 提示
	private TextView tv_remind;
	private EditText et_pet_name, et_phone, et_code, et_area, et_budget, et_email, et_request;
	private TextView tv_change;// 更换手机号
	private View line_code;
	private RelativeLayout rl_code;// 验证码一行
	private Button getCodeButton;
	private RelativeLayout rl_city, rl_style;
	private TextView tv_show_city, tv_show_style;
	private LinearLayout ll_community;
	private TextView tv_community;
	private TextView[] tv_apartments;// 户型
	private View rl_beforeMore, rl_afterMore;// 展开更多需求前后
	/**
	 * Each pair, one before and one after the extra fields are expanded, is updated together: both
	 * release buttons share a handler and color, and both result rows receive the same count.
	 */
	private LinearLayout ll_more, ll_releaseButton, ll_releaseButtonAfter, ll_result, ll_resultAfter;
	private TextView tv_number, tv_numberAfter;// 已申请人数

	private ChooseCommunityOfBiddingFragment chooseCommunityFragment;
	/**
	 * Null until a room label is tapped; release refuses to send without it.
	 */
	private String rooms;// 选中的户型
	/**
	 * onResume compares this with the current state to decide whether initPhone must run again.
	 */
	private boolean loginState;// 上次填写手机号时的登录状态
	/**
	 * Changed only through setReleasing, which also greys both release buttons.
	 */
	private boolean isReleasing = false;// 正在发布

	@Override
	protected View getContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return initView(inflater, container, savedInstanceState);
	}

	public View initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_bidding, container, false);
		xdl_slide = (XDrawerLayout) view.findViewById(R.id.xdl_slide);
		ll_menu_select = (LinearLayout) view.findViewById(R.id.ll_menu_select);
		ll_remind = (LinearLayout) view.findViewById(R.id.ll_remind);
		tv_remind = (TextView) view.findViewById(R.id.tv_remind);
		et_pet_name = (EditText) view.findViewById(R.id.et_pet_name);
		et_phone = (EditText) view.findViewById(R.id.et_phone);
		tv_change = (TextView) view.findViewById(R.id.tv_change);
		line_code = view.findViewById(R.id.line_code);
		rl_code = (RelativeLayout) view.findViewById(R.id.rl_code);
		et_code = (EditText) view.findViewById(R.id.et_code);
		getCodeButton = (Button) view.findViewById(R.id.getCodeButton);
		rl_city = (RelativeLayout) view.findViewById(R.id.rl_city);
		tv_show_city = (TextView) view.findViewById(R.id.tv_show_city);
		ll_community = (LinearLayout) view.findViewById(R.id.ll_community);
		tv_community = (TextView) view.findViewById(R.id.tv_community);
		// onClick finds the tapped label by identity, so the array order affects nothing but the
		// loop order.
		tv_apartments = new TextView[] { (TextView) view.findViewById(R.id.tv_apartment_one),
				(TextView) view.findViewById(R.id.tv_apartment_two),
				(TextView) view.findViewById(R.id.tv_apartment_three),
				(TextView) view.findViewById(R.id.tv_apartment_morethanthree) };
		rl_beforeMore = view.findViewById(R.id.rl_beforeMore);
		ll_more = (LinearLayout) view.findViewById(R.id.ll_more);
		ll_releaseButton = (LinearLayout) view.findViewById(R.id.ll_releaseButton);
		ll_result = (LinearLayout) view.findViewById(R.id.ll_result);
		tv_number = (TextView) view.findViewById(R.id.tv_number);
		rl_afterMore = view.findViewById(R.id.rl_afterMore);
		rl_style = (RelativeLayout) view.findViewById(R.id.rl_style);
		tv_show_style = (TextView) view.findViewById(R.id.tv_show_style);
		et_area = (EditText) view.findViewById(R.id.et_area);
		et_budget = (EditText) view.findViewById(R.id.et_budget);
		et_email = (EditText) view.findViewById(R.id.et_email);
		et_request = (EditText) view.findViewById(R.id.et_request);
		ll_releaseButtonAfter = (LinearLayout) view.findViewById(R.id.ll_releaseButtonAfter);
		ll_resultAfter = (LinearLayout) view.findViewById(R.id.ll_resultAfter);
		tv_numberAfter = (TextView) view.findViewById(R.id.tv_numberAfter);

		// 侧拉菜单：城市和风格
		mDrawerLayoutMenuBidding = new DrawerLayoutMenuBidding(parentActivity.getApplicationContext(), xdl_slide,
				ll_menu_select) {

			@Override
			public void onCitySelected(City city) {
				tv_show_city.setText(city.CityName);
			}

			@Override
			public void onHomeSelected(HomeStyle homeStyle) {
				tv_show_style.setText(homeStyle.StyleName);
			}
		};
		tv_show_city.setText(mDrawerLayoutMenuBidding.currentCity);

		rl_city.setOnClickListener(this);
		rl_style.setOnClickListener(this);
		ll_community.setOnClickListener(this);
		tv_change.setOnClickListener(this);
		getCodeButton.setOnClickListener(this);
		ll_more.setOnClickListener(this);
		ll_releaseButton.setOnClickListener(this);
		ll_releaseButtonAfter.setOnClickListener(this);
		for (TextView tv : tv_apartments) {
			tv.setOnClickListener(this);
		}
		initPhone();

		// greenrobot EventBus 重复注册会抛异常
		if (!EventBus.getDefault().isRegistered(this)) {
			EventBus.getDefault().register(this);
		}
		// Runs on every view creation; if no count comes back, the result rows are left as they
		// are.
		new GetBiddingCountTask().execute();
		Analytics.showPageView("搜房家居-2.2.0-我要装修");
		return view;
	}

	/**
	 * 已登录且有手机号时填入手机号，不需验证码；否则要验证码
	 */
	private void initPhone() {
		// Records the state used here so that onResume can detect a later change, such as the
		// automatic login in ReleaseBiddingTask.
		loginState = mApplication.getLoginState();
		UserInfo user = mApplication.getUserInfo();
		if (loginState && user != null && !StringUtils.isNullOrEmpty(user.mobilephone)) {
			et_phone.setText(user.mobilephone);
			et_phone.setEnabled(false);
			tv_change.setVisibility(View.VISIBLE);
			showCodeRow(false);
		} else {
			et_phone.setEnabled(true);
			tv_change.setVisibility(View.GONE);
			showCodeRow(true);
		}
	}

	private void showCodeRow(boolean show) {
		int visibility = show ? View.VISIBLE : View.GONE;
		line_code.setVisibility(visibility);
		rl_code.setVisibility(visibility);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_city:
			mDrawerLayoutMenuBidding.setDataType(mDrawerLayoutMenuBidding.CITY);
			break;
		case R.id.rl_style:
			mDrawerLayoutMenuBidding.setDataType(mDrawerLayoutMenuBidding.HOME);
			break;
		case R.id.ll_community:
			startChooseCommunity();
			break;
		case R.id.tv_apartment_one:
		case R.id.tv_apartment_two:
		case R.id.tv_apartment_three:
		case R.id.tv_apartment_morethanthree:
			// rooms takes the tapped label's text. The loop colors the tapped label as chosen and
			// resets the other three, so only one label is highlighted at a time.
			rooms = ((TextView) v).getText().toString();
			for (TextView tv : tv_apartments) {
				tv.setTextColor(parentActivity.getResources().getColor(
						tv == v ? R.color.bidding_after_apartment_choose : R.color.bidding_before_apartment_choose));
			}
			break;
		case R.id.tv_change:// 换一个手机号，需要验证码
			et_phone.setEnabled(true);
			et_phone.setText("");
			et_phone.requestFocus();
			tv_change.setVisibility(View.GONE);
			showCodeRow(true);
			break;
		case R.id.getCodeButton:
			String phone = et_phone.getText().toString().trim();
			if (!StringUtils.validatePhoneNumber(phone)) {
				remind("请输入正确的手机号");
				return;
			}
			ll_remind.setVisibility(View.GONE);
			// Same flow as in AppointFragment: the button locks and the countdown starts at once,
			// and onFail cuts it to one more tick.
			new GetCodeTask(phone, mApplication.getLoginState()) {
				@Override
				protected void onFail(String reason) {
					remind(reason);
					// 下一秒结束倒计时，可以重新获取
					time = 1;
				}
			}.execute();
			getCodeButton.setText("(重新发送30)");
			getCodeButton.setEnabled(false);
			handler.postDelayed(timer, 1000);
			break;
		case R.id.ll_more:// 展开更多需求
			// Nothing in this fragment hides the extra fields again once they are shown.
			rl_beforeMore.setVisibility(View.GONE);
			rl_afterMore.setVisibility(View.VISIBLE);
			break;
		case R.id.ll_releaseButton:
		case R.id.ll_releaseButtonAfter:
			Analytics.trackEvent("搜房家居-2.2.0-我要装修", "点击", "发布", 1);
			release();
			break;
		}
	}

	/**
	 * The fragment and its listener are created once and reused. The city argument is rewritten on
	 * every call, so the fragment always receives the city currently shown.
	 */
	private void startChooseCommunity() {
		if (chooseCommunityFragment == null) {
			chooseCommunityFragment = new ChooseCommunityOfBiddingFragment();
			chooseCommunityFragment.setArguments(new Bundle());
			chooseCommunityFragment
					.setOnCommunitySelectedListener(new ChooseCommunityOfBiddingFragment.OnCommunitySelectedListener() {

						@Override
						public void onCommunitySelected(CommunityInBidding community) {
							tv_community.setText(community.title);
						}
					});
		}
		chooseCommunityFragment.getArguments().putString("city", tv_show_city.getText().toString());
		parentActivity.startFragment(chooseCommunityFragment, true);
	}

	private void remind(String msg) {
		tv_remind.setText(msg);
		ll_remind.setVisibility(View.VISIBLE);
	}

	/**
	 * 检查填写的内容，发布招标
	 */
	private void release() {
		if (isReleasing) {
			return;
		}
		String name = et_pet_name.getText().toString().trim();
		String phone = et_phone.getText().toString().trim();
		String code = et_code.getText().toString().trim();
		String city = tv_show_city.getText().toString();
		String community = tv_community.getText().toString().trim();
		// As in AppointFragment, the code row's visibility decides whether a code is required and
		// sent.
		boolean needCode = rl_code.getVisibility() == View.VISIBLE;
		// The first failing check wins, in the order city, community, room type, name, phone,
		// code. Area, budget, style, email and request are not checked and are sent even when
		// empty.
		if (StringUtils.isNullOrEmpty(city) || "全国".equals(city)) {
			remind("请选择城市");
		} else if (community.length() < 1) {
			remind("请选择小区");
		} else if (StringUtils.isNullOrEmpty(rooms)) {
			remind("请选择户型");
		} else if (name.length() < 1) {
			remind("请输入您的称呼");
		} else if (!StringUtils.validatePhoneNumber(phone)) {
			remind("请输入正确的手机号");
		} else if (needCode && code.length() < 1) {
			remind("请输入验证码");
		} else {
			ll_remind.setVisibility(View.GONE);
			Map<String, String> params = new HashMap<String, String>();
			params.put("messagename", APPConfiguration.Network.ActionCommand.RELEASEBIDDINGDATA);
			params.put("uname", name);
			params.put("phone", phone);
			if (needCode) {
				params.put("code", code);
			}
			params.put("cityname", city);
			params.put("ename", community);
			params.put("rooms", rooms);
			params.put("area", et_area.getText().toString().trim());
			params.put("budget", et_budget.getText().toString().trim());
			params.put("style", tv_show_style.getText().toString());
			params.put("email", et_email.getText().toString().trim());
			params.put("request", et_request.getText().toString().trim());
			UserInfo user = mApplication.getUserInfo();
			// Logged-in users send their id and name; for anyone else the reply may carry an
			// account that onPostExecute logs in with.
			if (mApplication.getLoginState() && user != null) {
				params.put("soufunid", user.userid);
				params.put("soufunname", user.username);
			}
			new ReleaseBiddingTask(params).execute();
		}
	}

	/**
	 * Same countdown as in AppointFragment: 30 one-second ticks, then the button is re-enabled and
	 * time goes back to 30.
	 */
	Runnable timer = new Runnable() {

		@Override
		public void run() {
			time--;
			if (time > 0) {
				getCodeButton.setText("(重新发送" + time + ")");
				handler.postDelayed(timer, 1000);
			} else {
				getCodeButton.setText("获取验证码");
				getCodeButton.setEnabled(true);
				time = 30;
			}
		}
	};
	int time = 30;
	Handler handler = new Handler();

	/**
	 * 发送验证码：登录用户用sendmobilevalid_Login，未登录用sendmobilevalid_notLogin；发送失败时交给onFail（预约页也用）
	 */
	protected abstract static class GetCodeTask extends AsyncTask<Void, Void, String> {
		String phone;
		boolean isLogin;

		public GetCodeTask(String phone, boolean isLogin) {
			this.phone = phone;
			this.isLogin = isLogin;
		}

		protected abstract void onFail(String reason);

		@Override
		protected String doInBackground(Void... param) {
			Map<String, String> params = new HashMap<String, String>();
			// isLogin picks both the command sent here and the bean class parsed in onPostExecute,
			// so the two always match.
			params.put("messagename", isLogin ? APPConfiguration.Network.ActionCommand.SENDMOBILEVALID_LOGIN
					: APPConfiguration.Network.ActionCommand.SENDMOBILEVALID_NOTLOGIN);
			params.put("phone", phone);
			try {
				return HttpApi.getString(params);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// Any parse failure, including a null response from doInBackground, is swallowed and
			// leaves rCode null, which counts as failure.
			String rCode = null;
			String reason = null;
			try {
				if (isLogin) {
					PhoneCodeLoginBidding code = XmlParserManager.getBean(result, PhoneCodeLoginBidding.class);
					rCode = code.return_result;
					reason = code.error_reason;
				} else {
					PhoneCodeNotLoginBidding code = XmlParserManager.getBean(result, PhoneCodeNotLoginBidding.class);
					rCode = code.return_result;
					reason = code.error_reason;
				}
			} catch (Exception e) {
			}
			// Only return_result "100" counts as sent; anything else calls onFail with the
			// server's reason or a default message. A successful send calls nothing, so the
			// countdown simply runs on.
			if (!"100".equals(rCode)) {
				onFail(StringUtils.isNullOrEmpty(reason) ? "验证码发送失败，请稍后再试" : reason);
			}
		}
	}

	/**
	 * 已申请的人数
	 */
	protected class GetBiddingCountTask extends AsyncTask<Void, Void, NumberOfApplicationInBidding> {

		@Override
		protected NumberOfApplicationInBidding doInBackground(Void... param) {
			Map<String, String> params = new HashMap<String, String>();
			params.put("messagename", APPConfiguration.Network.ActionCommand.GETNUMBEROFAPPLICATIONSUCCESS);
			try {
				return HttpApi.getBeanByPullXml(params, NumberOfApplicationInBidding.class);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(NumberOfApplicationInBidding result) {
			super.onPostExecute(result);
			// Example: a TotalCount of " 1200 " puts "已有1200人申请" in both rows and shows them; an
			// empty or missing count changes nothing.
			if (result != null && !StringUtils.isNullOrEmpty(result.TotalCount)) {
				String text = "已有" + result.TotalCount.trim() + "人申请";
				tv_number.setText(text);
				tv_numberAfter.setText(text);
				ll_result.setVisibility(View.VISIBLE);
				ll_resultAfter.setVisibility(View.VISIBLE);
			}
		}
	}

	protected class ReleaseBiddingTask extends AsyncTask<Void, Void, String> {
		Map<String, String> params;

		public ReleaseBiddingTask(Map<String, String> params) {
			this.params = params;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Runs inside execute() on the UI thread, so isReleasing is already true before
			// release returns and later taps are ignored.
			setReleasing(true);
			Util.showProgressDialog(parentActivity, "", "正在发布");
		}

		@Override
		protected String doInBackground(Void... param) {
			try {
				// The raw string is kept because onPostExecute parses it twice: as
				// ReleaseBiddingData, and as UserInfo for automatic login.
				return HttpApi.getString(params);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			Util.dismissDialog();
			setReleasing(false);
			ReleaseBiddingData data = null;
			try {
				data = XmlParserManager.getBean(result, ReleaseBiddingData.class);
			} catch (Exception e) {
			}
			// null covers both a failed request and a reply that could not be parsed.
			if (data == null) {
				remind("网络连接失败，请稍后再试");
			} else if (!"1".equals(data.Result)) {
				remind(StringUtils.isNullOrEmpty(data.Message) ? "发布失败，请稍后再试" : data.Message);
			} else {
				// 未登录时，用返回的账号登录
				if (!mApplication.getLoginState() && !StringUtils.isNullOrEmpty(data.username)) {
					// The same response is read as UserInfo, then login state, user and saved
					// credentials are set in turn; an exception part way through is only printed.
					// When this fragment resumes, onResume sees the changed state and locks the
					// phone field.
					try {
						UserInfo user = XmlParserManager.getBean(result, UserInfo.class);
						mApplication.setLoginState(true);
						mApplication.setUser(user);
						mApplication.getAppSetting().saveLoginInfo(user.username, user.cookie_passport_password, true);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				// Refreshes the applicant count shown if the user comes back to this form.
				new GetBiddingCountTask().execute();
				BiddingSuccessFragment successFragment = new BiddingSuccessFragment();
				Bundle args = new Bundle();
				args.putString("city", params.get("cityname"));
				args.putString("area", params.get("ename"));// BiddingSuccessFragment按小区名读"area"
				args.putString("budget", params.get("budget"));
				args.putString("rooms", params.get("rooms"));
				successFragment.setArguments(args);
				parentActivity.startFragment(successFragment, true);
			}
		}
	}

	/**
	 * Both release buttons change color together, so whichever one is visible shows the busy
	 * state.
	 */
	private void setReleasing(boolean releasing) {
		isReleasing = releasing;
		int color = parentActivity.getResources().getColor(
				releasing ? R.color.release_bidding_button_not_click : R.color.bidding_after_apartment_choose);
		ll_releaseButton.setBackgroundColor(color);
		ll_releaseButtonAfter.setBackgroundColor(color);
	}

	/**
	 * action 1000：关闭侧拉菜单
	 */
	public void onEvent(BiddingFragmentEvent event) {
		// EventBus calls this for each BiddingFragmentEvent posted to the default bus while the
		// fragment is registered; only CLOSE_SLIDE_MENU is acted on and other actions are ignored.
		switch (event.getAction()) {
		case MessageEvent.EventAction.CLOSE_SLIDE_MENU:
			mDrawerLayoutMenuBidding.closeSlideMenu();
			break;
		}
	}

	/**
	 * et_phone is null until initView has run, so the check skips the refresh before the form
	 * exists.
	 */
	@Override
	public void onResume() {
		// 登录状态变了（发布时自动登录、在我的家退出等），重新填手机号
		if (et_phone != null && loginState != mApplication.getLoginState()) {
			initPhone();
		}
		super.onResume();
	}

	@Override
	public void onDestroyView() {
		// Removes pending ticks so timer no longer touches this view's button, and resets time for
		// the next view.
		handler.removeCallbacks(timer);
		time = 30;
		super.onDestroyView();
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
		return ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
	}

	@Override
	protected int getWindowScrrenFeature() {
		return 3;
	}
}
