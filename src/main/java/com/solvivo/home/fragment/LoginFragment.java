/*
 * Runs the username-and-password login screen: initView builds the form and prefills the last
 * username saved on this device, and OnViewClickListener either opens a related screen or
 * validates the form and starts StartLoginTask. The task posts the name and hashed password off
 * the UI thread, then in onPostExecute either opens RegImproveFragment when the account has no
 * username or records the user in mApplication, restarts ChatService and saves the username. The
 * verification-code, register and profile screens opened from here get this fragment as their
 * target, so they can finish through loginSuccessed, which also restarts ChatService and then
 * calls onLoginSuccessedListener or goes back. The child fragments are created lazily and kept in
 * fields so that later taps reuse them.
 */
package com.solvivo.home.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.AsyncTask;
import android.os.Bundle;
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
import com.solvivo.home.chat.manager.tools.UtilsVar;
import com.solvivo.home.chat.service.ChatService;
import com.solvivo.home.manager.APPConfiguration;
import com.solvivo.home.model.UserInfo;
import com.solvivo.home.net.HttpApi;
import com.solvivo.home.utils.StringUtils;
import com.solvivo.home.utils.ToastUtils;
import com.solvivo.home.utils.Util;
import com.solvivo.home.utils.UtilsLog;
import com.norvevel.R;

import java.util.HashMap;
import java.util.Map;

/**
 * Login page fragment whose content view, head view, portrait orientation and disabled slide come
 * from the BaseFragment hooks it overrides.
 */
@SuppressLint("ValidFragment")
public class LoginFragment extends BaseFragment {
	private final String TAG = "LoginFragment";
	RelativeLayout rtLoginWinContainer;

	TextView tvError;

	TextView tvPhoneLoginLink;

	TextView tvFindpassword;

	EditText inputUserName;
	EditText inputUserPWd;
	Button btnLogin;

	RegImproveFragment impFragment;
	RegistFragment registFragment;
	FindPasswordFragment findPasswordFragment;
	LoginWithVCodeFragment loginFragment;

	TextView tvLoginBack;
	TextView tvRegist;
	/**
	 * Set by the caller before a login; when it is null, a successful login simply goes back one
	 * fragment.
	 */
	private OnLoginSuccessedListener onLoginSuccessedListener;
	public BaseFragment targetFragment;
	View headView;


	@Override
	protected View getContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return initView(inflater, container, savedInstanceState);
	}

	/**
	 * Builds the login form and wires its listeners, or returns null without inflating anything
	 * when the application is already logged in.
	 */
	public View initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
	    // 如果已经登录，则返回
	    if (mApplication.getLoginState()) {
	        // Pops this fragment right away, so the returned null view is never used for a real
	        // page.
	        parentActivity.backFragment();
	        return null;
	    }

		View view = inflater.inflate(R.layout.login_layout, container, false);

		rtLoginWinContainer = (RelativeLayout) view.findViewById(R.id.rtLoginWinContainer);
		rtLoginWinContainer.setOnClickListener(new OnViewClickListener());
		tvError = (TextView) view.findViewById(R.id.tvError);
		tvPhoneLoginLink = (TextView) view.findViewById(R.id.tvPhoneLoginLink);
		tvFindpassword = (TextView) view.findViewById(R.id.tvFindpassword);
		inputUserName = (EditText) view.findViewById(R.id.inputUserName);
		inputUserPWd = (EditText) view.findViewById(R.id.inputUserPwd);
		btnLogin = (Button) view.findViewById(R.id.btnLogin);

		btnLogin.setOnClickListener(new OnViewClickListener());
		tvFindpassword.setOnClickListener(new OnViewClickListener());
		tvPhoneLoginLink.setOnClickListener(new OnViewClickListener());
		inputUserName.setOnFocusChangeListener(new OnInputTxtFocusChangeListener());
		inputUserPWd.setOnFocusChangeListener(new OnInputTxtFocusChangeListener());
		
		// Reads back the key that onPostExecute writes after each successful login, so the box
		// shows the last username that logged in on this device.
		SharedPreferences sp = parentActivity.getSharedPreferences("loginname", Context.MODE_PRIVATE);
		String name=sp.getString("soufunname", "");
		if (!StringUtils.isNullOrEmpty(name)){
			inputUserName.setText(name);
		}
		
		// Builds the head view here; getHeadView rebuilds it on its own if it is requested before
		// this runs.
		initHeadView(inflater);
		
		Analytics.showPageView("搜房家居-2.2.0-登录");
		
		return view;
	}

	private void initHeadView(LayoutInflater inflater) {
		headView = inflater.inflate(R.layout.head_login, null);
		tvLoginBack = (TextView) headView.findViewById(R.id.tvLoginBack);
		tvLoginBack.setOnClickListener(new OnViewClickListener());
		tvRegist = (TextView) headView.findViewById(R.id.tvRegist);
		tvRegist.setOnClickListener(new OnViewClickListener());
	}

	@Override
	protected boolean getSlidEnable() {
		return false;
	}

	/**
	 * Hides the hint while a box has focus and puts it back when the box loses focus empty; the
	 * hint is kept in the view's tag in between.
	 */
	class OnInputTxtFocusChangeListener implements View.OnFocusChangeListener {
		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			EditText editTX = (EditText) v;
			if (hasFocus) {
				tvError.setVisibility(View.GONE);
				// For example, focusing an empty name box moves its hint into the tag and blanks
				// it; leaving the box still empty copies the tag back.
				editTX.setTag(editTX.getHint());
				editTX.setHint("");
			} else {
				String inputTxt = editTX.getText().toString();
				if (inputTxt.length() < 1) {
					// Safe to read because losing focus always follows a gain, and the gain is
					// what filled the tag.
					String hint = editTX.getTag().toString();
					editTX.setHint(hint);
				}
			}
		}
	}

	/**
	 * One stateless dispatcher on the view id, so creating a new instance for each view changes
	 * nothing.
	 */
	class OnViewClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {

			switch (v.getId()) {
			case R.id.tvLoginBack:
				Analytics.trackEvent("搜房家居-2.2.0-登录", "点击", "返回", 1);
				View focusView = parentActivity.getCurrentFocus();
				if (focusView != null) {
					((InputMethodManager) parentActivity.getSystemService(Context.INPUT_METHOD_SERVICE))
							.hideSoftInputFromWindow(parentActivity.getCurrentFocus().getWindowToken(),
									InputMethodManager.HIDE_NOT_ALWAYS);
				}
				parentActivity.backFragment();
				break;
			case R.id.tvRegist:
				Analytics.trackEvent("搜房家居-2.2.0-登录", "点击", "注册", 1);
				if (registFragment == null) {
					registFragment = new RegistFragment();
				}
				// Makes this fragment the target so the registration screen can report back and
				// finish through loginSuccessed.
				registFragment.setTargetFragment(LoginFragment.this, 0);
				parentActivity.startFragment(registFragment, true);
				break;
			case R.id.rtLoginWinContainer:
				InputMethodManager imm = (InputMethodManager) parentActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(inputUserName.getWindowToken(), 0); // 隐藏键盘
				break;
			case R.id.tvPhoneLoginLink:
				Analytics.trackEvent("搜房家居-2.2.0-登录", "点击", "手机验证码登录", 1);
				if (loginFragment == null) {
					loginFragment = new LoginWithVCodeFragment();
				}
				loginFragment.setTargetFragment(LoginFragment.this, 0);
				parentActivity.startFragment(loginFragment, true);
				break;
			case R.id.tvFindpassword:
				Analytics.trackEvent("搜房家居-2.2.0-登录", "点击", "找回密码", 1);
				if (findPasswordFragment == null) {
					findPasswordFragment = new FindPasswordFragment();
				}
				// Unlike the other screens it gets no target, so it cannot finish the login
				// through this fragment.
				parentActivity.startFragment(findPasswordFragment, true);
				break;
			case R.id.btnLogin:
				Analytics.trackEvent("搜房家居-2.2.0-登录", "点击", "登录", 1);
				String usrname = inputUserName.getText().toString().toString();
				String userpwd = inputUserPWd.getText().toString().toString();
				closeSoftInput();
				// The name is checked before the password, so when both are empty only the
				// empty-account message is shown.
				if (StringUtils.getCharCount(usrname) < 1) {
					alertError(0);
					return;
				}
				if (StringUtils.getCharCount(userpwd) < 1) {
					alertError(1);
					return;
				}
				startLogin(usrname, userpwd);
				break;
			}
		}
	}

	/**
	 * Maps a code to a message in tvError; only 0 and 1 are passed within this file, and any other
	 * code shows the box with empty text.
	 */
	private void alertError(int type) {
		String errMsg = "";
		switch (type) {
		case 0:
			errMsg = "账号不能为空";
			break;
		case 1:
			errMsg = "密码不能为空";
			break;
		case -1:
			errMsg = "用户不存在";
			break;
		case -2:
			errMsg = "密码错误";
			break;
		}
		tvError.setText(errMsg);
		tvError.setVisibility(View.VISIBLE);
	}

	private void startLogin(String name, String pwd) {
		new StartLoginTask(name, pwd).execute();
	}

	/**
	 * Shows a progress dialog, fetches a UserInfo off the UI thread, then dismisses the dialog and
	 * acts on the result on the UI thread.
	 */
	protected class StartLoginTask extends AsyncTask<Void, Void, UserInfo> {
		String name;
		String pwd;

		public StartLoginTask(String name, String pwd) {
			this.name = name;
			this.pwd = pwd;
		}

		/**********************************************************************
		 * before execute
		 **********************************************************************/
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			Util.showProgressDialog(parentActivity, "", "正在登陆");
		}

		/**********************************************************************
		 * do in background
		 **********************************************************************/
		@Override
		protected UserInfo doInBackground(Void... param) {
			Map<String, String> params = new HashMap<String, String>();
			params.put("messagename", APPConfiguration.Network.ActionCommand.USERLOGIN);
			params.put("username", name);
			params.put("codetype", "2");
			// The plain password is never sent; it goes out as the upper-cased output of
			// StringUtils.getMD5Str.
			params.put("password", StringUtils.getMD5Str(pwd).toUpperCase());
			UserInfo userInfo = null;
			try {
				// Any request or parse exception becomes a null result, which onPostExecute
				// reports as a network failure.
				userInfo = HttpApi.getBeanByPullXml(params,UserInfo.class);
			} catch (final Exception e) {
				e.printStackTrace();
				userInfo = null;
			}
			return userInfo;
		}

		/**********************************************************************
		 * post execute
		 **********************************************************************/
		@Override
		protected void onPostExecute(UserInfo result) {
			super.onPostExecute(result);
			Util.dismissDialog();
			try {
				UserInfo user;
				
				if(result!=null){
					user = result;
					if(user!=null){
						// A missing return_result or error_reason throws here and ends in the
						// catch below, which shows the generic failure toast.
						String rCode =  user.return_result.trim();//=100 success
						String error_reason =  user.error_reason.trim();
						if (rCode.equals("100")) {
							// A successful login with an empty username sends the user to complete
							// the profile; a reused fragment only has the phone in its existing
							// arguments replaced.
							if (StringUtils.isNullOrEmpty(user.username)) {
								if (impFragment == null) {
									impFragment = new RegImproveFragment();
									Bundle agrs = new Bundle();
									agrs.putString("phone", user.mobilephone);
									impFragment.setArguments(agrs);
								} else {
									impFragment.getArguments().putString("phone", user.mobilephone);
								}
								impFragment.setTargetFragment(LoginFragment.this, 0);
								parentActivity.startFragment(impFragment, true);
							} else {
								// 先清除已有的登录信息，再记当前用户的登录信息
								mApplication.getAppSetting().clearLoginInfo();
								mApplication.setLoginState(true);
								mApplication.setUser(user);
								mApplication.getAppSetting().saveLoginInfo(user.username, user.cookie_passport_password, true);
								ToastUtils.show("登录成功");
								// Stops and then starts ChatService, so a service that is already
								// running restarts under the new user.
								parentActivity.stopService(new Intent(parentActivity.getApplicationContext(),ChatService.class));
								parentActivity.startService(new Intent(parentActivity.getApplicationContext(),ChatService.class));
								UtilsLog.e("login", UtilsVar.nickname);
								
								SharedPreferences sp=parentActivity.getSharedPreferences("loginname", Context.MODE_PRIVATE);
								SharedPreferences.Editor editor = sp.edit();
								// Saves the text as typed in the box, not user.username, and
								// initView reads it back on the next visit.
								editor.putString("soufunname", inputUserName.getText().toString());
								editor.commit();
								closeSoftInput();
								if (onLoginSuccessedListener != null){
									onLoginSuccessedListener.onLoginSuccessed();
								} else {
									parentActivity.backFragment();
								}
							}
						} else {
							ToastUtils.show(error_reason);
							// A rejected login shows the server's reason and clears only the
							// password, so the name stays for a retry.
							inputUserPWd.setText("");
						}
					}
				} else {
					ToastUtils.show("登录失败，请检查网络");
				}
			} catch (Exception e) {
				e.printStackTrace();
				ToastUtils.show("登录失败");
			}
		}
	}

	@Override
	protected View getHeadView() {
		// Builds the head view lazily when the base class asks for it before initView has run.
		if (headView == null){
			initHeadView(LayoutInflater.from(parentActivity.getApplicationContext()));
		}
		return headView;
	}

	@Override
	protected int getScrrenOrientation() {
		return ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
	}
	
	/**
	 * 验证码登录、注册、完善用户名成功后由这些页面（本页为其target）调用：退回本页，再与本页登录成功一样
	 * 重启聊天服务，交给调用方的监听，没有监听时回到登录前的页面
	 */
	public void loginSuccessed() {
		// Starting from the top of the back stack, calls backFragment once for each entry until it
		// reaches the one whose id is the activity's entry fragment id. For example, with entries
		// [entry, login, vcode] it pops twice and stops at the entry.
		for (int i = getFragmentManager().getBackStackEntryCount() - 1; i >= 0
				&& getFragmentManager().getBackStackEntryAt(i).getId() != parentActivity.getEntryFragmentId(); i--) {
			parentActivity.backFragment();
		}
		// Restarts ChatService the same way a direct password login does.
		parentActivity.stopService(new Intent(parentActivity.getApplicationContext(),ChatService.class));
		parentActivity.startService(new Intent(parentActivity.getApplicationContext(),ChatService.class));
		if (onLoginSuccessedListener != null){
			onLoginSuccessedListener.onLoginSuccessed();
		} else {
			parentActivity.backFragment();
		}
	}

	public void setOnLoginSuccessedListener(OnLoginSuccessedListener onLoginSuccessedListener) {
		this.onLoginSuccessedListener = onLoginSuccessedListener;
	}
	
	public interface OnLoginSuccessedListener {
		public void onLoginSuccessed();
	}

	@Override
	protected int getWindowScrrenFeature() {
		return Window.FEATURE_PROGRESS;
	}
	
	/**
	 * Hides the keyboard for whichever view has focus, and does nothing when no view has focus.
	 */
	protected void closeSoftInput()
	{
		// 关闭软键盘
		View focusView = parentActivity.getCurrentFocus();
		if (focusView != null) {
			((InputMethodManager) parentActivity.getSystemService(Context.INPUT_METHOD_SERVICE))
					.hideSoftInputFromWindow(parentActivity.getCurrentFocus().getWindowToken(),
							InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}
}
