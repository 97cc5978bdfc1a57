/*
 * Drives a login screen where the user signs in with a phone number and a one-time verification
 * code. Taps go to OnViewClickListener, which checks the inputs and starts either GetVCodeTask, to
 * request a code, or StartLoginTask, to submit phone and code. Requesting a code disables the
 * button and starts the timer Runnable on the shared handler, which counts the shared time field
 * down once a second. A successful login either opens RegImproveFragment with the phone number, or
 * stores the user and reports back to the target LoginFragment. Errors are shown through the
 * shared tvError view.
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
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solvivo.home.manager.APPConfiguration;
import com.solvivo.home.model.PhoneCodeStatus;
import com.solvivo.home.model.UserInfo;
import com.solvivo.home.net.HttpApi;
import com.solvivo.home.utils.StringUtils;
import com.solvivo.home.utils.ToastUtils;
import com.solvivo.home.utils.UtilsLog;
import com.norvevel.R;

import java.util.HashMap;
import java.util.Map;

/**
 * The base fragment gets its body from getContentView, which delegates to initView, and gets its
 * header from getHeadView.
 */
public class LoginWithVCodeFragment extends BaseFragment {

	RelativeLayout rtLoginWinContainer;
	EditText inputPhoneNumber;
	EditText inputVcode;
	Button btnGetValidCode;
	Button btnFinesh;
	View headView;
	TextView tvLoginBack;
	TextView tvError;
	TextView title;
	RegImproveFragment impFragment;
	TextView tvRegist;

	/**
	 * Inflates the layout and attaches a new click listener to the container, both buttons and,
	 * through initHeadView, the back link. Both input fields get the hint-swapping focus listener.
	 * The phone field is prefilled only when the stored user exists and has a non-empty
	 * mobilephone.
	 */
	public View initView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.login_with_vcode_layout,
				container, false);

		rtLoginWinContainer = (RelativeLayout) view
				.findViewById(R.id.rtLoginWinContainer);
		// Tapping the background container hides the keyboard.
		rtLoginWinContainer.setOnClickListener(new OnViewClickListener());

		tvError = (TextView) view.findViewById(R.id.tvError);
		inputPhoneNumber = (EditText) view.findViewById(R.id.inputPhoneNumber);
		inputVcode = (EditText) view.findViewById(R.id.inputValidNumber);
		btnGetValidCode = (Button) view.findViewById(R.id.btnGetValidCode);

		btnFinesh = (Button) view.findViewById(R.id.btnFinesh);

		btnGetValidCode.setOnClickListener(new OnViewClickListener());
		btnFinesh.setOnClickListener(new OnViewClickListener());

		inputPhoneNumber.setOnFocusChangeListener(new OnInputTxtFocusChangeListener());
		inputVcode.setOnFocusChangeListener(new OnInputTxtFocusChangeListener());

		initHeadView(inflater);
		UserInfo user = mApplication.getUserInfo();
		if (user != null && !StringUtils.isNullOrEmpty(user.mobilephone)) {
			inputPhoneNumber.setText(user.mobilephone);
		}
		
		return view;
	}

	/**
	 * The header is inflated without a parent and its register link is hidden. initView always
	 * rebuilds it, while getHeadView builds it only when it is still null.
	 */
	private void initHeadView(LayoutInflater inflater) {
		headView = inflater.inflate(R.layout.head_login, null);
		tvLoginBack = (TextView) headView.findViewById(R.id.tvLoginBack);
		tvLoginBack.setOnClickListener(new OnViewClickListener());
		headView.findViewById(R.id.tvRegist).setVisibility(View.GONE);
	}

	/**
	 * Each run lowers time by one, and reposts itself after 1000 ms while time stays above zero.
	 * At zero it restores the label, the green background and the click listener, then resets time
	 * to 30. Example: starting from 30, the first run shows 29 and the 29th run shows 1. The 30th
	 * run reaches 0 and re-enables the button, so the button is locked for about 30 seconds.
	 */
	Runnable timer = new Runnable() {

		@Override
		public void run() {
			time--;

			if (time > 0) {
				btnGetValidCode.setText("(重新发送" + time + ")");
				handler.postDelayed(timer, 1000);
			} else {
				btnGetValidCode.setText("获取验证码");
				btnGetValidCode.setBackgroundColor(Color.parseColor("#72B646"));
				// The listener has to be re-attached here because the click handler cleared it
				// when the countdown began.
				btnGetValidCode.setOnClickListener(new OnViewClickListener());
				time = 30;
			}

		}
	};

	/**
	 * Countdown seconds, shared by the timer and GetVCodeTask. Setting it to 1 makes the next tick
	 * finish the countdown.
	 */
	int time = 30;
	Handler handler = new Handler();

	/**
	 * Removes any pending tick so the timer cannot update a button from a destroyed view, and
	 * resets the counter so a new view starts a full countdown.
	 */
	@Override
	public void onDestroyView() {
		handler.removeCallbacks(timer);
		time = 30;
		super.onDestroyView();
	}

	private void startLogin(String phoneNumber, String vcode) {

		new StartLoginTask(phoneNumber, vcode).execute();

	}

	/**
	 * Does nothing when no view in the activity has focus.
	 */
	protected void closeSoftInput() {
		View focusView = parentActivity.getCurrentFocus();
		if (focusView != null) {
			InputMethodManager imm = (InputMethodManager) parentActivity
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(parentActivity.getCurrentFocus()
					.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}

	}

	private void getVCode(String phone) {
		new GetVCodeTask(phone).execute();
	}

	@Override
	protected boolean getSlidEnable() {
		return false;

	}

	@Override
	protected View getHeadView() {
		if (headView == null) {
			initHeadView(LayoutInflater.from(parentActivity.getApplicationContext()));
		}
		return headView;
	}

	@Override
	protected int getScrrenOrientation() {
		return ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
	}

	@Override
	protected int getWindowScrrenFeature() {
		return 2;
	}

	@Override
	protected View getContentView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		return initView(inflater, container, savedInstanceState);
	}

	/**
	 * A single class serves every clickable view and dispatches on the view id.
	 */
	class OnViewClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			// An empty phone shows error 1, and a phone that fails validation shows error 2.
			// Otherwise the code is requested and the button is greyed. Its listener is removed,
			// so repeated taps cannot send more requests while the countdown runs.
			case R.id.btnGetValidCode:// get code
				String phoneNum = inputPhoneNumber.getText().toString()
						.toString().trim();
				if (phoneNum.length() < 1) {
					alertError(1);
				} else {
					if (StringUtils.validatePhoneNumber(phoneNum)) {

						getVCode(phoneNum);
						btnGetValidCode.setText("(重新发送30)");
						btnGetValidCode.setBackgroundColor(Color
								.parseColor("#A7A7A7"));
						btnGetValidCode.setOnClickListener(null);

						// The first tick runs one second after the tap, matching the label of 30
						// set just above.
						handler.postDelayed(timer, 1000);
					} else {
						alertError(2);
					}
				}
				break;
			// The phone is trimmed but the code is not. The phone is checked before the code, so
			// an empty phone reports error 1 even when the code is also empty.
			case R.id.btnFinesh:// start login
				String phone = inputPhoneNumber.getText().toString().toString().trim();
				String vcode = inputVcode.getText().toString().toString();

				if (StringUtils.getCharCount(phone) < 1) {
					alertError(1);
				} else {
					if (StringUtils.validatePhoneNumber(phone)) {
						if (StringUtils.getCharCount(vcode) < 1) {
							alertError(0);
						} else {
							startLogin(phone, vcode);

						}
					} else {
						alertError(2);
					}

				}

				break;
			case R.id.rtLoginWinContainer:
				InputMethodManager imm = (InputMethodManager) parentActivity
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(inputPhoneNumber.getWindowToken(),
						0);
				break;
			case R.id.tvLoginBack:
				closeSoftInput();
				parentActivity.backFragment();
				break;
			}
		}

	}

	/**
	 * Maps type codes to message text and always makes tvError visible. A type not listed leaves
	 * the text empty but still shows the view.
	 */
	private void alertError(int type) {
		String errMsg = "";
		switch (type) {
		case 0:
			errMsg = "请输入验证码";
			break;
		case 1:
			errMsg = "请输入手机号";
			break;
		case 2:
			errMsg = "手机号码输入有误";
			break;
		case -1:
			errMsg = "验证码有误";
			break;

		}

		tvError.setText(errMsg);
		tvError.setVisibility(View.VISIBLE);

	}

	/**
	 * On focus, hides any error, saves the hint in the view's tag and clears the hint. On blur,
	 * restores the hint from the tag only when the field is still empty.
	 */
	class OnInputTxtFocusChangeListener implements View.OnFocusChangeListener {

		@Override
		public void onFocusChange(View v, boolean hasFocus) {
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

	protected class GetVCodeTask extends AsyncTask<Void, Void, PhoneCodeStatus> {

		String phone;

		public GetVCodeTask(String phone) {
			this.phone = phone;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		/**
		 * Any exception from the request or parsing is printed and turned into a null result.
		 */
		@Override
		protected PhoneCodeStatus doInBackground(Void... param) {
			Map<String, String> params = new HashMap<String, String>();
			params.put("messagename",
					APPConfiguration.Network.ActionCommand.GETCHECKCODE);
			params.put("phone", phone);
			params.put("codetype", "2");
			PhoneCodeStatus code = null;
			try {
				code = HttpApi.getBeanByPullXml(params, PhoneCodeStatus.class);
			} catch (Exception e) {
				e.printStackTrace();
				code = null;
			}
			return code;
		}

		/**
		 * A null result is ignored without telling the user. An args value of "2" shows the
		 * daily-limit message and sets time to 1, so the next tick ends the countdown and
		 * re-enables the button. Exceptions here are swallowed.
		 */
		@Override
		protected void onPostExecute(PhoneCodeStatus result) {
			super.onPostExecute(result);
			if (result == null) {
				return;
			}
			try {
				PhoneCodeStatus args = result;
				UtilsLog.d("message", args.args);
				if ("2".equals(args.args)) {
					tvError.setText("今日验证码已发送5次");
					tvError.setVisibility(View.VISIBLE);
					time = 1;
				}

			} catch (Exception e) {

			}
		}

	}

	protected class StartLoginTask extends AsyncTask<Void, Void, UserInfo> {

		String phoneNumber;
		String vcode;

		public StartLoginTask(String phoneNumber, String vcode) {
			this.phoneNumber = phoneNumber;
			this.vcode = vcode;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		/**
		 * Sends phone and code, and reports any failure as null, which onPostExecute turns into a
		 * network-failure toast.
		 */
		@Override
		protected UserInfo doInBackground(Void... param) {

			UserInfo user = null;

			Map<String, String> params = new HashMap<String, String>();

			params.put("messagename",
					APPConfiguration.Network.ActionCommand.LOGINBYPHONE);
			params.put("phone", phoneNumber);
			params.put("checkcode", vcode);
			try {
				user = HttpApi.getBeanByPullXml(params, UserInfo.class);
			} catch (Exception e) {
				e.printStackTrace();
				user = null;
			}
			return user;
		}

		@Override
		protected void onPostExecute(UserInfo result) {
			super.onPostExecute(result);

			// A network or parse failure gives null here; the user is told so.
			if (result == null) {
				ToastUtils.show("登录失败，请检查网络");
				return;
			}

			UserInfo user;
			try {
				user = result;
				if (user != null) {
					// Only a trimmed return_result of "100" counts as accepted. Any other value
					// shows the wrong-code error.
					if (user.return_result.trim().equals("100")) {

						// no user name yet: the account still has to be completed
						if (user.username == null || "".equals(user.username)) {

							closeSoftInput();

							// The completion fragment is kept across attempts. On reuse, its
							// existing argument bundle is updated in place with the current phone.
							if (impFragment == null) {

								impFragment = new RegImproveFragment();

								Bundle agrs = new Bundle();
								agrs.putString("phone", phoneNumber);
								impFragment.setArguments(agrs);

							} else {
								Bundle agrs = impFragment.getArguments();
								agrs.putString("phone", phoneNumber);

							}
							// Passes this fragment's own target along, so the completion screen
							// reports to the same LoginFragment.
							impFragment.setTargetFragment(getTargetFragment(), 0);

							parentActivity.startFragment(impFragment, true);

						} else {

							UtilsLog.i("OutputMsg", "user.username="
									+ user.username);
							// Marks the app as logged in and stores the user and its credentials
							// before notifying the target. The target is cast to LoginFragment to
							// call loginSuccessed.
							mApplication.setLoginState(true);
							mApplication.setUser(user);
							mApplication.getAppSetting().saveLoginInfo(
									user.username,
									user.cookie_passport_password, true);
							closeSoftInput();
							((LoginFragment) getTargetFragment()).loginSuccessed();

						}

					} else {
						alertError(-1);
					}



				}

			} catch (Exception e) {
				e.printStackTrace();
				ToastUtils.show("登录失败");
			}
		}
	}
}
