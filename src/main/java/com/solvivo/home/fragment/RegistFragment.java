/*
 * Runs the first registration step: the user enters a phone number, requests an SMS code, then
 * submits the phone and the code. Requesting a code starts GetVCodeTask. It also starts a
 * 30-second resend countdown, driven by handler and timer, which a daily-limit reply can cut
 * short. Submitting runs StartNext. On success, a reply without a username hands the phone to
 * RegImproveFragment to choose one, while a reply with a username logs the user in through the
 * target LoginFragment.
 */
package com.solvivo.home.fragment;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solvivo.home.analytic.Analytics;
import com.solvivo.home.manager.APPConfiguration;
import com.solvivo.home.model.PhoneCodeStatus;
import com.solvivo.home.model.UserInfo;
import com.solvivo.home.net.HttpApi;
import com.solvivo.home.utils.RequestParamsUtils;
import com.solvivo.home.utils.StringUtils;
import com.solvivo.home.utils.URLUtils;
import com.solvivo.home.utils.UtilsLog;
import com.norvevel.R;

import java.util.HashMap;
import java.util.Map;

public class RegistFragment extends BaseFragment {
	View headView;
	TextView tvLoginBack,// 左上角返回
			tvError;
	EditText inputPhoneNumber,// 电话号码输入框
			inputVcode;// 验证码输入框

	Button btnGetValidCode,// 获取验证码按钮
			btnRegistNext;// 下一步
	/**
	 * Created on the first successful registration that lacks a username and reused after that.
	 */
	RegImproveFragment impFragment;
	RelativeLayout rtRegWinContainer;// 用户界面窗口布局容器

	public View initView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.regist_layout,
				container, false);
		tvError=(TextView)rootView.findViewById(R.id.tvError);
		inputPhoneNumber = (EditText) rootView
				.findViewById(R.id.inputPhoneNumber);
		inputVcode = (EditText) rootView.findViewById(R.id.inputValidNumber);
		btnGetValidCode = (Button) rootView.findViewById(R.id.btnGetValidCode);
		btnRegistNext = (Button) rootView.findViewById(R.id.btnRegistNext);
		btnGetValidCode.setOnClickListener(new OnViewClickListener());
		btnRegistNext.setOnClickListener(new OnViewClickListener());
		rtRegWinContainer = (RelativeLayout) rootView
				.findViewById(R.id.rtRegWinContainer);
		rtRegWinContainer.setOnClickListener(new OnViewClickListener());

		// 设置输入框获取/失去焦点事件
		inputPhoneNumber.setOnFocusChangeListener(new OnInputTxtFocusChangeListener());
		inputVcode.setOnFocusChangeListener(new OnInputTxtFocusChangeListener());
		initHeadView(inflater);
		// Records a page view each time the content view is built.
		Analytics.showPageView("搜房家居-2.2.0-注册");
		return rootView;
	}

	private void initHeadView(LayoutInflater inflater) {
		headView = inflater.inflate(R.layout.head_register, null);
		tvLoginBack = (TextView) headView.findViewById(R.id.tvLoginBack);
		tvLoginBack.setOnClickListener(new OnViewClickListener());
	}

	private void startNext(String phone, String vcode) {
		StartNext task = new StartNext(phone, vcode);
		task.execute();
	}

	private void getVCode(String phone) {
		GetVCodeTask task = new GetVCodeTask(phone);
		task.execute();
	}

	// presentation
	@Override
	protected boolean getSlidEnable() {
		return false;
	}

	@Override
	public void onDestroyView() {
		// The runnable writes to btnGetValidCode, so pending ticks are removed and the count reset
		// before the view goes away, letting a rebuilt view start fresh.
		handler.removeCallbacks(timer);
		time = 30;
		super.onDestroyView();
	}

	@Override
	protected int getScrrenOrientation() {
		return ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
	}

	@Override
	protected View getHeadView() {
		if (headView == null) {
			initHeadView(LayoutInflater.from(parentActivity
					.getApplicationContext()));
		}
		return headView;
	}

	@Override
	protected int getWindowScrrenFeature() {
		return Window.FEATURE_PROGRESS;
	}

	@Override
	protected View getContentView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return initView(inflater, container, savedInstanceState);
	}

	/**
	 * Codes 0 and 1 both mean an empty phone, 2 an invalid phone, 3 a code the server rejected and
	 * 4 an empty code; any other code shows an empty but visible label.
	 */
	private void alertError(int type) {
		String errMsg = "";
		switch (type) {
		// 手机号为空
		case 0:
			errMsg = "请输入手机号";
			break;
		// 手机号为空
		case 1:
			errMsg = "请输入手机号";
			break;
		// 错误的手机号码
		case 2:
			errMsg = "手机号码输入有误";
			break;
		// 验证码错误
		case 3:
			errMsg = "验证码有误";
			break;
		// 验证码为空
		case 4:
			errMsg = "请输入验证码";
			break;
		}

		tvError.setText(errMsg);
		tvError.setVisibility(View.VISIBLE);
	}

	/**
	 * Seconds left in the resend countdown. It holds 30 between countdowns, and the daily-limit
	 * reply in GetVCodeTask sets it to 1.
	 */
	int time = 30;
	// 验证码Timer handler
	Handler handler = new Handler();
	// 验证码Timer Runnable
	Runnable timer = new Runnable() {
		@Override
		public void run() {
			// Each tick decrements first and then re-posts itself one second later while time
			// stays positive. Starting from 30, the first tick shows 29 and the 30th tick reaches
			// 0, about 30 seconds after the request. That tick restores the label, background and
			// listener and resets time to 30.
			time--;
			if (time > 0) {
				btnGetValidCode.setText("(重新发送" + time + ")");
				handler.postDelayed(timer, 1000);
			} else {
				btnGetValidCode.setText("获取验证码");
				btnGetValidCode.setBackgroundColor(Color.parseColor("#72B646"));
				// The listener was cleared when the countdown started, so it must be set again
				// here for the button to respond.
				btnGetValidCode.setOnClickListener(new OnViewClickListener());
				time = 30;
			}
		}
	};

	protected void closeSoftInput() {
		View focusView = parentActivity.getCurrentFocus();
		if (focusView != null) {
			InputMethodManager m = (InputMethodManager) parentActivity
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			m.hideSoftInputFromWindow(parentActivity.getCurrentFocus()
					.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	class OnInputTxtFocusChangeListener implements android.view.View.OnFocusChangeListener {
		@Override
		public void onFocusChange(View v, boolean hasFocus) {

			// Same hint-in-tag swap as the username field in RegImproveFragment: focus hides the
			// error and clears the hint, and blur restores the hint only if the field is empty.
			EditText editTX = (EditText) v;
			if (hasFocus) {
				tvError.setVisibility(View.GONE);
				editTX.setTag(editTX.getHint());
				editTX.setHint("");
			} else {
				String inputTxt = editTX.getText().toString();
				if (inputTxt.length() < 1) {
					String hint = editTX.getTag().toString();
					editTX.setHint(hint);
				}
			}
		}
	}

	class OnViewClickListener implements android.view.View.OnClickListener {
		@Override
		public void onClick(View v) {
			String phone = "";
			switch (v.getId()) {
			// 返回上一页
			case R.id.tvLoginBack:
				closeSoftInput();
				Analytics.trackEvent("搜房家居-2.2.0-注册", "点击","返回",1);
				parentActivity.backFragment();
				break;
			// 隐藏软键盘
			case R.id.rtRegWinContainer:
				InputMethodManager imm = (InputMethodManager) parentActivity
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(inputPhoneNumber.getWindowToken(),
						0);
				break;
			// 获取验证码,不管失败成功按钮都会变成灰色,30秒后恢复,期间按钮事件失效
			case R.id.btnGetValidCode:
				Analytics.trackEvent("搜房家居-2.2.0-注册", "点击","获取验证码",1);
				phone = inputPhoneNumber.getText().toString().toString()
						.trim();
				// The phone checks run in order and stop at the first failure; only a phone that
				// passes both starts the request and the countdown.
				if (StringUtils.getCharCount(phone)<1) {
					alertError(1);
				} else if (!StringUtils.validatePhoneNumber(phone)) {
					alertError(2);
				} else {
					getVCode(phone);
					btnGetValidCode.setText("(重新发送30)");
					btnGetValidCode.setBackgroundColor(Color
							.parseColor("#A7A7A7"));
					// Removing the listener, rather than disabling the button, is what blocks
					// taps; the timer's final tick installs a new one.
					btnGetValidCode.setOnClickListener(null);
					handler.postDelayed(timer, 1000);
				}
				break;
			case R.id.btnRegistNext:
				Analytics.trackEvent("搜房家居-2.2.0-注册", "点击","下一步",1);
				// Unlike the phone, the code is passed on here without trimming.
				phone = inputPhoneNumber.getText().toString().toString().trim();
				String vcode = inputVcode.getText().toString().toString();
				// The checks stop at the first failure: empty phone, invalid phone, then empty
				// code; only the server judges the code's value.
				if (StringUtils.getCharCount(phone) <1) {
					alertError(0);
				} else if (!StringUtils.validatePhoneNumber(phone)) {
					alertError(2);
				} else if (StringUtils.getCharCount(vcode)<1) {
					alertError(4);
				} else {
					startNext(phone, vcode);
				}
				break;
			}
		}

	}

	protected class GetVCodeTask extends AsyncTask<Void, Void, PhoneCodeStatus> {
		String phone;

		public GetVCodeTask(String phone) {
			super();
			this.phone = phone;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected PhoneCodeStatus doInBackground(Void... param) {
			// Any exception from the request becomes a null result, which onPostExecute ignores,
			// so the countdown runs its full length.
			PhoneCodeStatus resultB = null;
			Map<String, String> params = new HashMap<String, String>();
			params.put("messagename",
					APPConfiguration.Network.ActionCommand.GETCHECKCODE);
			params.put("phone", phone);
			params.put("codetype", "2");
			URLUtils.create(params);
			RequestParamsUtils.getIMEIHeaders();
			try {
				resultB = HttpApi.getBeanByPullXml(params, PhoneCodeStatus.class);
			} catch (Exception e) {
				e.printStackTrace();
				resultB = null;
			}
			return resultB;
		}

		@Override
		protected void onPostExecute(PhoneCodeStatus result) {
			super.onPostExecute(result);
			try {
				if (result != null) {
					PhoneCodeStatus args = result;
					// An args value of "2" shows the daily-limit message and sets time to 1, so
					// the next tick lowers it to 0 and re-enables the button within a second;
					// other replies change nothing.
					if ("2".equals(args.args)){
						tvError.setText("今日验证码已发送5次");
						tvError.setVisibility(View.VISIBLE);
						time = 1;
					}
				}
			} catch (Exception e) {
			}
		}

	}

	protected class StartNext extends AsyncTask<Void, Void, UserInfo> {
		String phone;
		String vcode;

		public StartNext(String phone, String vcode) {
			super();
			this.phone = phone;
			this.vcode = vcode;
		}
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
		@Override
		protected UserInfo doInBackground(Void... arg0) {
			UserInfo resultB = null;
			Map<String, String> params = new HashMap<String, String>();
			params.put("messagename",
					APPConfiguration.Network.ActionCommand.SFUSER_REG);
			params.put("phone", phone);
			params.put("checkcode", vcode);
			params.put("city", "北京");
			try {
				resultB = HttpApi.getBeanByPullXml(params, UserInfo.class);
			} catch (Exception e) {
				e.printStackTrace();
				resultB = null;
			}
			return resultB;
		}

		@Override
		protected void onPostExecute(UserInfo result) {
			super.onPostExecute(result);
			try {
				if (result != null) {
					UserInfo user = result;
					// "100" in return_result is taken as success; any other non-null reply is
					// shown as a wrong code through alertError(3).
					if (user != null && "100".equals(user.return_result)) {
						Analytics.trackEvent("搜房家居-2.2.0-注册", "点击","完成注册",1);
						// A null or empty username means the account still needs a name, so the
						// phone is passed on to RegImproveFragment, which binds the name and logs
						// in.
						if (user.username==null||"".equals(user.username)) {
							closeSoftInput();
							if (impFragment == null) {
								impFragment = new RegImproveFragment();
								Bundle agrs = new Bundle();
								agrs.putString("phone", phone);
								impFragment.setArguments(agrs);
							} else {
								// A reused fragment keeps its Bundle, so only the phone entry is
								// overwritten.
								impFragment.getArguments().putString("phone",
										phone);
							}
							// Forwarding the target lets RegImproveFragment call loginSuccessed on
							// the same LoginFragment this page was opened for.
							impFragment.setTargetFragment(getTargetFragment(), 0);
							parentActivity.startFragment(impFragment, true);
						} else {
							UtilsLog.i("OutputMsg", "user.username=" + user.username);
							// The login steps match RegImproveFragment after a bind: mark logged
							// in, store the user and save the login info, then hand off to the
							// target.
							mApplication.setLoginState(true);
							mApplication.setUser(user);
							mApplication.getAppSetting().saveLoginInfo(
									user.username,
									user.cookie_passport_password,
									true);
							closeSoftInput();
							((LoginFragment) getTargetFragment()).loginSuccessed();
						}
					} else {
						alertError(3);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}
}
