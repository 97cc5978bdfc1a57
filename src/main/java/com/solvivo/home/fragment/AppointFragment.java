/*
 * Collects a name, phone number, optional verification code and city to book the person given in
 * the arguments, checks them and posts them to the server on a background task. initView reads the
 * arguments, sets up the city drawer and uses the login state to decide whether the code row is
 * shown. submit later reads that row's visibility to decide whether a code is required and sent.
 * The code button reuses BiddingFragment.GetCodeTask and runs a one-second countdown through
 * handler, timer and time. When the server returns "1", the fragment may send a chat message and
 * then opens AppointSuccessFragment with the submitted values.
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
import com.solvivo.home.chat.activity.ChatActivity;
import com.solvivo.home.customview.DrawerLayoutMenuBidding;
import com.solvivo.home.customview.XDrawerLayout;
import com.solvivo.home.manager.APPConfiguration;
import com.solvivo.home.model.City;
import com.solvivo.home.model.HomeStyle;
import com.solvivo.home.model.UserInfo;
import com.solvivo.home.net.HttpApi;
import com.solvivo.home.utils.MemoryCache;
import com.solvivo.home.utils.StringUtils;
import com.solvivo.home.utils.Util;
import com.norvevel.R;

import java.util.HashMap;
import java.util.Map;

/**
 * 预约设计师或工长：城市、称呼、手机号和验证码，提交后进入AppointSuccessFragment。
 * 参数：solvivoID（被预约人），messageTo（聊天对象，有则给他发一条预约消息），toagentname，agentname，
 * from（1为工长，没有为设计师）。
 */
public class AppointFragment extends BaseFragment implements View.OnClickListener {
	private View headView;
	private TextView tv_back_appoint;
	private Button btn_finish_appoint;// 提交
	private XDrawerLayout xdl_slide_appoint;
	private LinearLayout ll_menu_select_appoint;// 城市侧拉菜单
	private DrawerLayoutMenuBidding mDrawerLayoutMenu;
	private LinearLayout ll_remind_appoint;
	private TextView tv_remind_appoint, tv_change_appoint, tv_show_city_appoint, tv_message_appoint;
	private EditText et_pet_name_appoint, et_phone_appoint, et_code_appoint;
	private View line_code_appoint;
	private RelativeLayout rl_code_appoint, rl_city_appoint;
	private Button getCodeButton_appoint;

	private String solvivoID;// 被预约的设计师/工长
	private String messageTo, toagentname, agentname;
	private int from;// 1：工长
	/**
	 * Stops a second submission while one is running; AppointTask.onPreExecute sets it and
	 * onPostExecute clears it, whatever the outcome.
	 */
	private boolean isSubmitting = false;

	@Override
	protected View getContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return initView(inflater, container, savedInstanceState);
	}

	private void initHeadView(LayoutInflater inflater) {
		headView = inflater.inflate(R.layout.head_appoint, null);
		tv_back_appoint = (TextView) headView.findViewById(R.id.tv_back_appoint);
		btn_finish_appoint = (Button) headView.findViewById(R.id.btn_finish_appoint);
		tv_back_appoint.setOnClickListener(this);
		btn_finish_appoint.setOnClickListener(this);
	}

	/**
	 * getArguments() must be non-null here. A missing "from" reads as 0, which selects the
	 * designer wording and analytics names, and that same value is passed on to the success
	 * screen.
	 */
	public View initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_appoint, container, false);
		Bundle args = getArguments();
		solvivoID = args.getString("solvivoID");
		messageTo = args.getString("messageTo");
		toagentname = args.getString("toagentname");
		agentname = args.getString("agentname");
		from = args.getInt("from");

		xdl_slide_appoint = (XDrawerLayout) view.findViewById(R.id.xdl_slide_appoint);
		ll_menu_select_appoint = (LinearLayout) view.findViewById(R.id.ll_menu_select_appoint);
		ll_remind_appoint = (LinearLayout) view.findViewById(R.id.ll_remind_appoint);
		tv_remind_appoint = (TextView) view.findViewById(R.id.tv_remind_appoint);
		et_pet_name_appoint = (EditText) view.findViewById(R.id.et_pet_name_appoint);
		et_phone_appoint = (EditText) view.findViewById(R.id.et_phone_appoint);
		tv_change_appoint = (TextView) view.findViewById(R.id.tv_change_appoint);
		line_code_appoint = view.findViewById(R.id.line_code_appoint);
		rl_code_appoint = (RelativeLayout) view.findViewById(R.id.rl_code_appoint);
		et_code_appoint = (EditText) view.findViewById(R.id.et_code_appoint);
		getCodeButton_appoint = (Button) view.findViewById(R.id.getCodeButton_appoint);
		rl_city_appoint = (RelativeLayout) view.findViewById(R.id.rl_city_appoint);
		tv_show_city_appoint = (TextView) view.findViewById(R.id.tv_show_city_appoint);
		tv_message_appoint = (TextView) view.findViewById(R.id.tv_message_appoint);

		// 只选城市
		mDrawerLayoutMenu = new DrawerLayoutMenuBidding(parentActivity.getApplicationContext(), xdl_slide_appoint,
				ll_menu_select_appoint) {

			@Override
			public void onCitySelected(City city) {
				tv_show_city_appoint.setText(city.CityName);
			}

			@Override
			public void onHomeSelected(HomeStyle homeStyle) {
			}
		};
		tv_show_city_appoint.setText(mDrawerLayoutMenu.currentCity);
		// The hint uses toagentname when it is not empty; otherwise from 1 gives the foreman word
		// and any other value the designer word.
		String who = StringUtils.isNullOrEmpty(toagentname) ? (from == 1 ? "工长" : "设计师") : toagentname;
		tv_message_appoint.setText("提交后" + who + "会尽快与您联系");

		rl_city_appoint.setOnClickListener(this);
		tv_change_appoint.setOnClickListener(this);
		getCodeButton_appoint.setOnClickListener(this);

		// 已登录且有手机号时填入手机号，不需验证码
		UserInfo user = mApplication.getUserInfo();
		// A logged-in user with a stored phone gets a locked field and no code row, so submit
		// sends no code; anyone else gets the change link hidden and must enter a code.
		if (mApplication.getLoginState() && user != null && !StringUtils.isNullOrEmpty(user.mobilephone)) {
			et_phone_appoint.setText(user.mobilephone);
			et_phone_appoint.setEnabled(false);
			showCodeRow(false);
		} else {
			tv_change_appoint.setVisibility(View.GONE);
			showCodeRow(true);
		}
		// initHeadView assigns headView unconditionally, so this replaces any head view
		// getHeadView inflated earlier.
		initHeadView(inflater);
		Analytics.showPageView(from == 1 ? "搜房家居-2.2.0-预约工长" : "搜房家居-2.2.0-我要预约");
		return view;
	}

	private void showCodeRow(boolean show) {
		int visibility = show ? View.VISIBLE : View.GONE;
		line_code_appoint.setVisibility(visibility);
		rl_code_appoint.setVisibility(visibility);
	}

	private void remind(String msg) {
		tv_remind_appoint.setText(msg);
		ll_remind_appoint.setVisibility(View.VISIBLE);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_back_appoint:
			parentActivity.backFragment();
			break;
		case R.id.rl_city_appoint:
			mDrawerLayoutMenu.setDataType(mDrawerLayoutMenu.CITY);
			break;
		case R.id.tv_change_appoint:// 换一个手机号，需要验证码
			et_phone_appoint.setEnabled(true);
			et_phone_appoint.setText("");
			et_phone_appoint.requestFocus();
			tv_change_appoint.setVisibility(View.GONE);
			showCodeRow(true);
			break;
		// The phone is checked before sending. The button is disabled and the countdown starts at
		// once, without waiting for the task, so a failed send can only end the countdown early
		// through onFail.
		case R.id.getCodeButton_appoint:
			String phone = et_phone_appoint.getText().toString().trim();
			if (!StringUtils.validatePhoneNumber(phone)) {
				remind("请输入正确的手机号");
				return;
			}
			ll_remind_appoint.setVisibility(View.GONE);
			new BiddingFragment.GetCodeTask(phone, mApplication.getLoginState()) {
				@Override
				protected void onFail(String reason) {
					remind(reason);
					// 下一秒结束倒计时，可以重新获取
					time = 1;
				}
			}.execute();
			getCodeButton_appoint.setText("(重新发送30)");
			getCodeButton_appoint.setEnabled(false);
			// The first tick comes one second later and turns 30 into 29, matching the "(重新发送30)"
			// text set just above.
			handler.postDelayed(timer, 1000);
			break;
		case R.id.btn_finish_appoint:
			submit();
			break;
		}
	}

	/**
	 * 检查填写的内容，提交预约
	 */
	private void submit() {
		if (isSubmitting) {
			return;
		}
		String name = et_pet_name_appoint.getText().toString().trim();
		String phone = et_phone_appoint.getText().toString().trim();
		String code = et_code_appoint.getText().toString().trim();
		String city = tv_show_city_appoint.getText().toString();
		// The code row's visibility is the only signal for needing a code; initView and the change
		// link keep it in step with the locked phone field.
		boolean needCode = rl_code_appoint.getVisibility() == View.VISIBLE;
		// The checks run in order and only the first failure is shown, so an empty name with a bad
		// phone reports only the name. An empty city or "全国" counts as no city chosen.
		if (name.length() < 1) {
			remind("请输入您的称呼");
		} else if (!StringUtils.validatePhoneNumber(phone)) {
			remind("请输入正确的手机号");
		} else if (needCode && code.length() < 1) {
			remind("请输入验证码");
		} else if (StringUtils.isNullOrEmpty(city) || "全国".equals(city)) {
			remind("请选择城市");
		} else {
			ll_remind_appoint.setVisibility(View.GONE);
			Analytics.trackEvent(from == 1 ? "搜房家居-2.2.0-预约工长" : "搜房家居-2.2.0-我要预约", "点击", "提交", 1);
			Map<String, String> params = new HashMap<String, String>();
			params.put("messagename", APPConfiguration.Network.ActionCommand.GETAPPOINTMENT);
			params.put("soufunid", solvivoID);
			params.put("uname", name);
			params.put("phone", phone);
			params.put("cityname", city);
			// code and userid are added only when they apply, so the request carries five to seven
			// entries.
			if (needCode) {
				params.put("code", code);
			}
			UserInfo user = mApplication.getUserInfo();
			if (mApplication.getLoginState() && user != null) {
				params.put("userid", user.userid);
			}
			new AppointTask(params).execute();
		}
	}

	/**
	 * Each tick lowers time and reposts itself while time stays above zero. Starting from 30 this
	 * takes 30 ticks, so the button returns about 30 seconds after the tap, and time is reset to
	 * 30 for the next request. When onFail sets time to 1, the next tick is the last.
	 */
	Runnable timer = new Runnable() {

		@Override
		public void run() {
			time--;
			if (time > 0) {
				getCodeButton_appoint.setText("(重新发送" + time + ")");
				handler.postDelayed(timer, 1000);
			} else {
				getCodeButton_appoint.setText("获取验证码");
				getCodeButton_appoint.setEnabled(true);
				time = 30;
			}
		}
	};
	/**
	 * Shared by timer and the GetCodeTask failure callback; it holds the seconds left during a
	 * countdown and 30 between countdowns.
	 */
	int time = 30;
	Handler handler = new Handler();

	protected class AppointTask extends AsyncTask<Void, Void, UserInfo> {
		Map<String, String> params;

		public AppointTask(Map<String, String> params) {
			this.params = params;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// onPreExecute runs on the UI thread inside execute(), so the flag is already set when
			// submit returns.
			isSubmitting = true;
			Util.showProgressDialog(parentActivity, "", "正在提交");
		}

		@Override
		protected UserInfo doInBackground(Void... param) {
			// Any exception, network failures included, yields null, and onPostExecute reports
			// null as a connection failure.
			try {
				return HttpApi.getBeanByPullXml(params, UserInfo.class);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(UserInfo result) {
			super.onPostExecute(result);
			Util.dismissDialog();
			isSubmitting = false;
			if (result == null) {
				remind("网络连接失败，请稍后再试");
			} else if (!"1".equals(result.Result)) {
				remind(StringUtils.isNullOrEmpty(result.Message) ? "预约失败，请稍后再试" : result.Message);
			} else {
				String name = params.get("uname");
				String phone = params.get("phone");
				String city = params.get("cityname");
				// 给被预约的设计师/工长发一条聊天消息
				if (!StringUtils.isNullOrEmpty(messageTo)) {
					// Any exception from the chat call is printed and the success screen still
					// opens.
					try {
						ChatActivity.getInstance().sendAppointmentMessageToDesigner(
								"您好，我是" + name + "（" + city + "），刚刚预约了您，电话" + phone + "，请尽快与我联系！",
								messageTo, agentname, toagentname);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				// The success arguments come from the submitted params, not from the current
				// fields, so edits made while the request ran do not change them.
				AppointSuccessFragment successFragment = new AppointSuccessFragment();
				Bundle args = new Bundle();
				args.putString("city", city);
				args.putString("name", name);
				args.putString("phone", phone);
				args.putString("isSend", result.IsSend);
				args.putInt("from", from);
				successFragment.setArguments(args);
				parentActivity.startFragment(successFragment, true);
			}
		}
	}

	@Override
	public void onDestroyView() {
		// Removes pending ticks so timer no longer touches this view's button, and resets time so
		// the next view starts from 30.
		handler.removeCallbacks(timer);
		time = 30;
		super.onDestroyView();
	}

	@Override
	protected View getHeadView() {
		// If called before initView has set headView, inflates one with the application context.
		if (headView == null) {
			initHeadView(LayoutInflater.from(parentActivity.getApplicationContext()));
		}
		return headView;
	}

	@Override
	protected boolean getSlidEnable() {
		return false;
	}

	@Override
	protected int getScrrenOrientation() {
		// Clears the shared landscape flag before requesting portrait.
		MemoryCache.CurActivityIsOrientationLandscape = false;
		return ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
	}

	@Override
	protected int getWindowScrrenFeature() {
		return 2;
	}
}
