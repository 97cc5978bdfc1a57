/*
 * Runs the password-recovery screen: the user enters a phone number, asks for a verification code,
 * then submits that code with a new password. Every click goes to an OnViewClickListener, which
 * validates the input and starts one of two AsyncTasks. Each task sends a request map through
 * HttpApi and reports its result in tvError on the UI thread. While a code request is pending, the
 * code button is disabled and a Handler countdown kept in the time field turns it back on;
 * GetVCodeTask can cut that countdown short. Submit is likewise detached while its request runs
 * and reattached when it finishes.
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
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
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
import com.norvevel.R;

import java.util.HashMap;
import java.util.Map;

public class FindPasswordFragment extends BaseFragment {
	View headView;
	EditText inputPhoneNumber, inputVcode, inputPassword; // 手机号码//验证码//密码
	RelativeLayout rtRegWinContainer;
	TextView tvError; // 提示框
	TextView tvLoginBack, tv_Title; // 返回按钮
	Button btnGetValidCode, btnSubmit; // 获取验证码按钮//提交按钮
	/**
	 * Seconds left before the code button works again; read and written by timer, onDestroyView,
	 * the code-button click and GetVCodeTask.
	 */
	int time = 30;
	Handler handler = new Handler();
	/**
	 * Each tick decrements first, so starting from 30 the label shows 29 down to 1; on the tick
	 * that reaches 0 the button's text, green colour and listener are restored and time goes back
	 * to 30 for the next request.
	 */
	Runnable timer = new Runnable() {
		public void run() {
			time--;
			if(time > 0){
				btnGetValidCode.setText("(重新发送" + time + ")");
				handler.postDelayed(timer, 1000);
			}else{
				btnGetValidCode.setText("获取验证码");
				btnGetValidCode.setBackgroundColor(Color.parseColor("#72B646"));
				btnGetValidCode.setOnClickListener(new OnViewClickListener());
				time = 30;
			}
		}	
	};
	@Override
	public void onDestroyView() {
		// Dropping the pending tick stops timer from touching btnGetValidCode after the view is
		// gone, and the reset lets a recreated view start counting from 30.
		handler.removeCallbacks(timer);
		time = 30;
		super.onDestroyView();
	}

	@Override
	protected View getHeadView() {
		// Builds the header on first request with the application context; initView also calls
		// initHeadView, which replaces headView each time the content view is built.
		if (headView == null) {
			Context context = parentActivity.getApplicationContext();
			LayoutInflater objLayoutInflater = LayoutInflater.from(context);
			this.initHeadView(objLayoutInflater);
		}
		return headView;
	}

	@Override
	protected boolean getSlidEnable() {
		return false;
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
	protected View getContentView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return this.initView(inflater, container, savedInstanceState);
	}

	public View initView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View objLoginFragmentView = inflater.inflate(
				R.layout.find_password_layout, container, false);
		tvError = (TextView) objLoginFragmentView.findViewById(R.id.tvError);
		tvLoginBack = (TextView) objLoginFragmentView
				.findViewById(R.id.tvLoginBack);
		inputPhoneNumber = (EditText) objLoginFragmentView
				.findViewById(R.id.inputPhoneNumber);// 手机
		inputVcode = (EditText) objLoginFragmentView
				.findViewById(R.id.inputValidNumber);// 验证码
		inputPassword = (EditText) objLoginFragmentView
				.findViewById(R.id.inputNewPwd);
		btnGetValidCode = (Button) objLoginFragmentView
				.findViewById(R.id.btnGetValidCode);// 获取验证码按钮
		btnSubmit = (Button) objLoginFragmentView
				.findViewById(R.id.btnSubmit);// 提交按钮
		btnSubmit.setOnClickListener(new OnViewClickListener());
		btnGetValidCode.setOnClickListener(new OnViewClickListener());

		rtRegWinContainer = (RelativeLayout) objLoginFragmentView
				.findViewById(R.id.rtRegWinContainer);
		rtRegWinContainer.setOnClickListener(new OnViewClickListener());// 背景

		inputPhoneNumber
				.setOnFocusChangeListener(new OnInputTxtFocusChangeListener());
		inputPassword
				.setOnFocusChangeListener(new OnInputTxtFocusChangeListener());
		inputVcode.setOnFocusChangeListener(new OnInputTxtFocusChangeListener());

		// This reassigns tvLoginBack to the header's view, so the back listener is attached to the
		// header copy and not to the one found in the content layout.
		initHeadView(inflater);
		return objLoginFragmentView;
	}

	private void initHeadView(LayoutInflater inflater) {
		headView = inflater.inflate(R.layout.head_register, null);
		tvLoginBack = (TextView) headView.findViewById(R.id.tvLoginBack);
		tv_Title = (TextView) headView.findViewById(R.id.tv_Title);
		tv_Title.setText("找回密码");
		tvLoginBack.setOnClickListener(new OnViewClickListener());
	}

	/** 开始找回密码 **/
	private void startFindPassword(String phone, String vcode, String password) {
		StartFindPassword findpaswd = new StartFindPassword(phone, vcode,
				password);
		findpaswd.execute();
	}

	/** 获取验证码 **/
	private void getVCode(String phone) {
		GetVCodeTask vcode = new GetVCodeTask(phone);
		vcode.execute();
	}

	/** 验证错误提示 **/
	private void alertError(int alertCode) {
		// Codes not listed below leave errMsg empty, but tvError is still made visible.
		String errMsg = "";
		switch (alertCode) {
		case 0:
			errMsg = "请输入手机号";
			break;
		case 1:
			errMsg = "请输入验证码";
			break;
		case 2:
			errMsg = "请输入6位新密码";
			break;
		case 3:
			errMsg = "请输入正确验证码";
			break;
		case 4:
			errMsg = "请输入正确的手机号码";
			break;
		case 5:
			errMsg = "请输入至少6位新密码";
			break;
		// -1 is what StartFindPassword passes when the server does not confirm the reset; it shows
		// the same text as code 3.
		case -1:
			errMsg = "请输入正确验证码";
			break;
		}
		tvError.setText(errMsg);
		tvError.setVisibility(View.VISIBLE);

	}

	class OnViewClickListener implements OnClickListener {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.tvLoginBack:// 返回登录按钮
				closeSoftInput();
				parentActivity.backFragment();
				break;
			case R.id.btnSubmit: // 提交
				String vcode = inputVcode.getText().toString().toString();
				String phone = inputPhoneNumber.getText().toString().toString().trim();
				String newPwd = inputPassword.getText().toString().toString();
				// Checks run in a fixed order and only the first failure is shown: empty phone,
				// bad phone format, empty code, empty password, then a password shorter than 6
				// characters.
				if (phone.length() < 1) {
					alertError(0);
					break;
				}
				if (!StringUtils.validatePhoneNumber(phone)) {
					alertError(4);
					break;
				}
				if (vcode.length() < 1) {
					alertError(1);
					break;
				}
				if (newPwd.length() < 1) {
					alertError(2);
					break;
				}
				if(newPwd.length() < 6){
					alertError(5);
					break;
				}
				// Removing the listener blocks repeat submits until
				// StartFindPassword.onPostExecute attaches a new one.
				btnSubmit.setOnClickListener(null);
				startFindPassword(phone, vcode, newPwd);
				break;

			case R.id.rtRegWinContainer:
				InputMethodManager imm = (InputMethodManager) parentActivity
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				// The phone field's window token is used to hide the keyboard when the background
				// is tapped, whichever field has focus.
				imm.hideSoftInputFromWindow(inputPhoneNumber.getWindowToken(), 0);
				break;
			case R.id.btnGetValidCode:
				// As on the submit path, the number is trimmed before checking and sending.
				String phoneNum = inputPhoneNumber.getText().toString()
						.toString().trim();
				if (phoneNum.length() < 1) {
					alertError(0);
					break;
				}
				if (!StringUtils.validatePhoneNumber(phoneNum)) {
					alertError(4);
					break;
				}
				getVCode(phoneNum);
				// Disables the button and starts the countdown; the first tick runs after one
				// second and shows 29.
				btnGetValidCode.setText("(重新发送30)");
				btnGetValidCode.setBackgroundColor(Color.parseColor("#A7A7A7"));
				btnGetValidCode.setOnClickListener(null);
				handler.postDelayed(timer, 1000);

			default:
				break;
			}
		}
	}

	class OnInputTxtFocusChangeListener implements OnFocusChangeListener {
		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			EditText editTX = (EditText) v;

			// On focus the hint is stored in the view's tag and cleared; when focus leaves an
			// empty field it is restored from that tag.
			if (hasFocus) {
				tvError.setVisibility(View.GONE);
				editTX.setTag(editTX.getHint());
				editTX.setHint("");
			} else {
				String inputTxt = editTX.getText().toString();
				if (inputTxt.length() < 1) {
					// The tag is always set here, because a field loses focus only after the
					// branch above has run for it.
					String hint = editTX.getTag().toString();
					editTX.setHint(hint);
				}
			}
		}
	}

	/** 开始找回密码 **/
	protected class StartFindPassword extends AsyncTask<Void, Void, UserInfo> {

		String phone, vcode, password;

		public StartFindPassword(String phone, String vcode, String password) {
			this.phone = phone;
			this.vcode = vcode;
			this.password = password;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected UserInfo doInBackground(Void... params) {
			UserInfo userinfo = null;

			Map<String, String> map = new HashMap<String, String>();
			// The messagename entry selects the server action; the other keys carry the form
			// values.
			map.put("messagename",
					APPConfiguration.Network.ActionCommand.GETUSERRESETPWD);
			map.put("phone", phone);
			map.put("checkcode", vcode);
			map.put("newpassword", password);
			try {
                userinfo = HttpApi.getBeanByPullXml(map, UserInfo.class);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return userinfo;
		}

		@Override
		protected void onPostExecute(UserInfo result) {
			super.onPostExecute(result);
			// Reattaching first re-enables submit whatever the outcome.
			btnSubmit.setOnClickListener(new OnViewClickListener());
			if (result != null) {
				UserInfo userinfo = null;
				try {
					userinfo = result;
					// Only a return_result of "100" counts as success; any other value shows the
					// wrong-code message.
					if (userinfo != null && "100".equals(userinfo.return_result)) {
						tvError.setText("找回密码成功您可以使用新密码登录搜房家");
						tvError.setVisibility(View.VISIBLE);
						// The success text stays on screen for 3 seconds, then the keyboard is
						// closed and the activity goes back to the previous fragment.
						handler.postDelayed(new Runnable() {
							public void run() {
								closeSoftInput();
								parentActivity.backFragment();
							}
						}, 3000);
					}else{
						alertError(-1);
					}
				} catch (Exception e) {
				}
			}else{
				btnSubmit.setOnClickListener(new OnViewClickListener());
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

		@Override
		protected PhoneCodeStatus doInBackground(Void... params) {
			PhoneCodeStatus result = null;

			Map<String, String> map = new HashMap<String, String>();
			map.put("messagename",
					APPConfiguration.Network.ActionCommand.GETCHECKCODE);
			map.put("phone", phone);
			map.put("codetype", "2");
			try {
                // As in StartFindPassword, a failed request leaves result null, and onPostExecute
                // then does nothing, so the countdown runs its full course.
                result = HttpApi.getBeanByPullXml(map, PhoneCodeStatus.class);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return result;
		}

		@Override
		protected void onPostExecute(PhoneCodeStatus result) {
			super.onPostExecute(result);
			if (result != null) {
				PhoneCodeStatus args = null;
				try {
					args = result;
					// An args value of "2" is shown as the daily limit on sent codes being
					// reached.
					if ("2".equals(args.args)) {
						tvError.setText("今日验证码已发送5次");
						tvError.setVisibility(View.VISIBLE);
						// Setting time to 1 means the next timer tick decrements it to 0, so the
						// button is restored about one second later instead of after the full
						// countdown.
						time = 1;
					}
				} catch (Exception e) {
				}

			}
		}
	}
	
	/** 关闭软件盘 **/
	protected void closeSoftInput() {
		View view = parentActivity.getCurrentFocus();
		// getCurrentFocus can return null when no view has focus, so its window token is read only
		// after this check.
		if(view != null){
			InputMethodManager imm = (InputMethodManager) parentActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(
					parentActivity.getCurrentFocus()
							.getWindowToken(),
					InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}
}
