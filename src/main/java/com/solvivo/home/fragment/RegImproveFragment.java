/*
 * Collects a username for a phone number that registered without one, then binds the two on the
 * server. The caller passes the phone in the arguments under "phone"; without it the fragment
 * backs out before building its view. Tapping the finish button checks the trimmed name locally.
 * StartRegisteTask then posts the name with the phone off the main thread. On the reply it either
 * logs the user in through the target LoginFragment or shows an error in tvError.
 */
package com.solvivo.home.fragment;

import android.content.Context;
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

import com.solvivo.home.manager.APPConfiguration;
import com.solvivo.home.model.UserInfo;
import com.solvivo.home.net.HttpApi;
import com.solvivo.home.utils.StringUtils;
import com.norvevel.R;

import java.util.HashMap;
import java.util.Map;

public class RegImproveFragment  extends BaseFragment{
	View headView;
	TextView tvLoginBack, tv_Title,
			tvError;
	EditText inputUsername;
	Button btnFinshRegist;
	RelativeLayout rtRegWinContainer;
	/**
	 * Read from the arguments in initView and sent with the username by StartRegisteTask.
	 */
	String phoneNumber;
	
	public View initView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		 Bundle args=this.getArguments();
		 phoneNumber=args.getString("phone");
		 // An empty Bundle, or one without "phone", leaves nothing to bind the name to, so the
		 // fragment returns to the previous page and supplies no content view.
		 if(args.size()==0||phoneNumber==null){
			 parentActivity.backFragment();
			 return null;
		 }
		View rootView = inflater.inflate(R.layout.regist_improve_layout,
				container, false);
		tvError=(TextView)rootView.findViewById(R.id.tvError);
		inputUsername=(EditText)rootView.findViewById(R.id.inputUsername);
		btnFinshRegist=(Button)rootView.findViewById(R.id.btnFinshRegist);
		btnFinshRegist.setOnClickListener(new OnViewClickListener());
		
		rtRegWinContainer=(RelativeLayout)rootView.findViewById(R.id.rtRegWinContainer);
		// Taps on the container outside the input only hide the keyboard; the same listener type
		// dispatches every click by view id.
		rtRegWinContainer.setOnClickListener(new OnViewClickListener());

		inputUsername.setOnFocusChangeListener(new OnInputTxtFocusChangeListener());
		return rootView;
	}

	/**
	 * Called lazily from getHeadView; the back label shares the click listener used by the content
	 * views.
	 */
	private void initHeadView(LayoutInflater inflater) {
		headView = inflater.inflate(R.layout.head_register, null);
		tvLoginBack=(TextView)headView.findViewById(R.id.tvLoginBack);
		tv_Title=(TextView)headView.findViewById(R.id.tv_Title);
		tv_Title.setText("完善用户名");
		tvLoginBack.setOnClickListener(new OnViewClickListener());
		
	}
	private void startRegiste(String name) {
		StartRegisteTask task = new StartRegisteTask(name);
		task.execute();
	}
	
	
	//presentation
	@Override
	protected boolean getSlidEnable() {
		return false;
	}

	@Override
	protected int getScrrenOrientation() {
		return ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
	}

	@Override
	protected View getHeadView() {
		// The head view is inflated once and reused on later calls.
		if (headView == null) {
			initHeadView(LayoutInflater.from(parentActivity.getApplicationContext()));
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
	 * Shows code 0 for an empty name, 2 for a name outside the format bounds and -1 for a wrong
	 * name or password; any other code shows an empty but visible label.
	 */
	private void alertError(int type){
		String errMsg="";
		switch(type){
		case -1:
			errMsg="用户名密码错误";
			break;
		case 0:
			errMsg="请输入用户名";
			break;
		case 2:
			errMsg="用户名格式有误，请重新输入";
		}
		tvError.setText(errMsg);
		tvError.setVisibility(View.VISIBLE);
	}
	protected void closeSoftInput(){
		View focusView = parentActivity.getCurrentFocus();
		// The keyboard is hidden only when some view in the activity holds focus, because the
		// window token is taken from that view.
		if(focusView!=null){
			InputMethodManager m = (InputMethodManager)parentActivity.getSystemService(Context.INPUT_METHOD_SERVICE);  
            m.hideSoftInputFromWindow(parentActivity.getCurrentFocus().getWindowToken(),InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}	
	/* 
	 * 用户名输入框获取焦点，隐藏错误信息，提示文字消失
	 * 用户名文本框输入文字为空时提示文字可见
	 */
	class OnInputTxtFocusChangeListener implements android.view.View.OnFocusChangeListener{
		@Override
		public void onFocusChange(View v, boolean hasFocus) {

			EditText editTX=(EditText)v;
			if(hasFocus){
				tvError.setVisibility(View.GONE);
				// The hint is parked in the view tag so the blur branch can put it back; that
				// branch relies on focus having been gained first to set the tag.
				editTX.setTag(editTX.getHint());
				editTX.setHint("");
			}else{
				String inputTxt=editTX.getText().toString();
				if(inputTxt.length()<1){
					String hint=editTX.getTag().toString();
					editTX.setHint(hint);
				}
			}
		}
	}	
	class OnViewClickListener implements android.view.View.OnClickListener {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			// 返回上一页
			case R.id.tvLoginBack:
				closeSoftInput();
				parentActivity.backFragment();
				break;
			// 隐藏软键盘
			case R.id.rtRegWinContainer:
				InputMethodManager imm=(InputMethodManager) parentActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(inputUsername.getWindowToken(), 0);
				break;
				//完成注册
			case R.id.btnFinshRegist:
				// The empty checks and the 4 to 20 length bound all use the trimmed name.
				String name=inputUsername.getText().toString().toString().trim();
				// If the two helper checks pass, a trimmed name "ab" has length 2 and shows code
				// 2, while "abcd" meets the bound and is sent to the server.
				if(StringUtils.getCharCount(name)<1){
					alertError(0);
				} else if (StringUtils.isNullOrEmpty(name)) {//空格输入
					alertError(0);
				} else if (name.length()< 4|| name.length() >20) {
					alertError(2);
				} else {
					startRegiste(name);
				}
				break;
			}

		}

	}

	protected class StartRegisteTask extends
			AsyncTask<Void, Void, UserInfo> {
		public StartRegisteTask(String name) {
			super();
			this.name = name;
		}

		 String name;
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected UserInfo doInBackground(Void... param) {
			UserInfo resultB = null;
			// Runs off the main thread; the request carries the bind-username action, the phone
			// from the arguments and the name, and any failure in the call yields null so
			// onPostExecute does nothing.
			Map<String, String> params = new HashMap<String, String>();
			params.put("messagename",
					APPConfiguration.Network.ActionCommand.BIND_USERNAME);
			// 下一步传phone
			params.put("phone", phoneNumber);
			// 用户名
			params.put("username", name);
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
			// Exceptions here are printed and swallowed, leaving the page unchanged; an example is
			// a target fragment that is not a LoginFragment.
			try {
				if (result != null) {
					UserInfo user = result;
					// On success the user is marked logged in, the login info is saved, and the
					// login page (the target) finishes the login as after its own.
					if (user != null && "100".equals(user.return_result)) {
						mApplication.setLoginState(true);
						mApplication.setUser(user);
						mApplication.getAppSetting().saveLoginInfo(
								user.username,
								user.cookie_passport_password,
								true);
						closeSoftInput();
						((LoginFragment) getTargetFragment()).loginSuccessed();
					} else {
						// A phone already bound and an existing username are both shown as a
						// duplicate name; any other failure reason is reported as a bad format.
						if("此用户已经绑定了手机.".equals(user.error_reason)){
							tvError.setText("用户名重复，请重新输入");
							tvError.setVisibility(View.VISIBLE);
						}else if("用户名已存在".equals(user.error_reason))
						{
							tvError.setText("用户名重复，请重新输入");
							tvError.setVisibility(View.VISIBLE);
						}else{
							tvError.setText("用户名格式有误，请重新输入");
							tvError.setVisibility(View.VISIBLE);
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}
}
