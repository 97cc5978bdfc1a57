/*
 * Shows a form for writing an in-site message to a designer whose name arrives in the fragment
 * arguments under "dsgname". Two text watchers keep the send button clickable only while both the
 * subject and body fields hold text. The subject field starts disabled until the delete icon
 * clears it for typing. On send, onClick checks both fields and calls sendMessage, which issues an
 * asynchronous GET and, once the reply carries a return_result node, leaves the screen after a
 * short delay. Both ways out go through backSoftinput, which brings back the head bar hidden in
 * initView and closes the keyboard.
 */
package com.solvivo.home.fragment;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.solvivo.home.manager.APPConfiguration;
import com.solvivo.home.model.MessageEvent;
import com.solvivo.home.model.UserInfo;
import com.solvivo.home.net.AsyncHttpRequest;
import com.solvivo.home.utils.RequestParamsUtils;
import com.solvivo.home.utils.StringUtils;
import com.solvivo.home.utils.ToastUtils;
import com.solvivo.home.utils.URLUtils;
import com.solvivo.home.utils.UtilsLog;
import com.solvivo.home.utils.XMLParser;
import com.norvevel.R;

import java.util.HashMap;
import java.util.Map;

import org.apache.http.Header;

public class SendZNMessageFragment extends BaseFragment implements
		View.OnClickListener {
	View headView;
	TextView tvBack;
	TextView tvSend;
	EditText inputReceivUser;
	EditText inputMsgSubject;
	EditText inputMsgbody;

	ImageView imgDelete;
	String designerName = "";

	public View initView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Hides the shared head bar while composing; backSoftinput shows it again, which is why
		// both the cancel path and the delayed exit after a successful send call it before
		// backFragment.
		requestWindowScrrenFeature(MessageEvent.EventAction.COMMENT_HIDE_HEAD_BAR);
		// Callers must supply arguments, since getArguments() returns null when none were set and
		// this call would then throw.
		designerName = getArguments().getString("dsgname");
		View view = inflater.inflate(R.layout.send_zn_mssage_d, container,
				false);
		inputReceivUser = (EditText) view.findViewById(R.id.inputReceivUser);
		inputMsgSubject = (EditText) view.findViewById(R.id.inputMsgSubject);
		inputMsgbody = (EditText) view.findViewById(R.id.inputMsgbody);
		imgDelete = (ImageView) view.findViewById(R.id.imgDelete);
		// Only the display text gets the fixed prefix; sendMessage sends designerName as it was
		// passed, so the recipient field is informational.
		inputReceivUser.setText("设计师" + designerName);
		tvBack = (TextView) view.findViewById(R.id.tvCancel);
		tvSend = (TextView) view.findViewById(R.id.tvSend);
		tvBack.setOnClickListener(this);
		tvSend.setOnClickListener(this);
		// The subject stays disabled until the imgDelete click path re-enables it, and that path
		// acts only when the field already holds text.
		inputMsgSubject.setEnabled(false);
		imgDelete.setOnClickListener(this);

		// Enables send only when this field and the body are both non-empty, e.g. body "hi" plus
		// subject "a" makes tvSend clickable in the send_message_back color; emptying the subject
		// makes it unclickable, greyed and non-bold.
		inputMsgSubject.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				if (s.toString().length() > 0) {
					inputMsgSubject.setHint("主题");
					if (inputMsgbody.getText().length() > 0) {
						tvSend.setClickable(true);
						tvSend.setTextColor(parentActivity.getResources()
								.getColor(R.color.send_message_back));
					}
				} else {
					tvSend.setClickable(false);
					tvSend.setTextColor(parentActivity.getResources().getColor(
							R.color.send_message_no_press));
					tvSend.getPaint().setFakeBoldText(false);
					tvSend.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		// Mirror of the subject watcher: each watcher tests its own text and reads the other
		// field, so send turns on whichever field is filled last.
		inputMsgbody.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				if (s.toString().length() > 0) {
					if (inputMsgSubject.getText().length() > 0) {
						tvSend.setClickable(true);
						tvSend.setTextColor(parentActivity.getResources()
								.getColor(R.color.send_message_back));
					}
				} else {
					tvSend.setClickable(false);
					tvSend.setTextColor(parentActivity.getResources().getColor(
							R.color.send_message_no_press));
					tvSend.getPaint().setFakeBoldText(false);
					tvSend.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}

		});

		return view;
	}

	/**
	 * Returns false and pushes a LoginFragment when there is no user or the login flag is off, so
	 * a caller should stop on false.
	 */
	private boolean isLogin() {
		boolean retValue = true;
		UserInfo user = mApplication.getUserInfo();
		// 用户信息为null或者未登录，转到登录页面
		if (user == null || !mApplication.getLoginState()) {
			retValue = false;
			LoginFragment loginFragment = new LoginFragment();
			parentActivity.startFragment(loginFragment, true);
			return retValue;
		}
		return retValue;
	}

	private void initHeadView(LayoutInflater inflater) {
		headView = inflater.inflate(R.layout.head_sendznmessage, null);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Hides the keyboard and restores the head bar before popping, while the focused view is
		// still attached to the window.
		case R.id.tvCancel:
			backSoftinput();
			parentActivity.backFragment();
			break;
		case R.id.tvSend:
			String msgBody = inputMsgbody.getText().toString();
			String subject = inputMsgSubject.getText().toString();

			// Re-checks both fields with a toast naming the empty one, subject first.
			if (StringUtils.isNullOrEmpty(subject)) {
				ToastUtils.show("主题空，不允许发送。");
			} else if (StringUtils.isNullOrEmpty(msgBody)) {
				ToastUtils.show("内容空,不允许发送。");
			} else {
				sendMessage(designerName, subject, msgBody);
			}

			break;
		case R.id.imgDelete:
			// Turns the subject into a free-text field: clears it, enables and focuses it, and
			// hides the delete icon with GONE, so this can happen only once per view.
			if (inputMsgSubject.getText().length() > 0) {
				inputMsgSubject.setEnabled(true);
				inputMsgSubject.setFocusable(true);
				inputMsgSubject.setHint("主题");
				imgDelete.setVisibility(View.GONE);
				inputMsgSubject.getText().clear();
				inputMsgSubject.requestFocus();
				inputMsgSubject.setTextColor(0xff000000);
			}
			break;
		}
	}

	/***
	 * 发送消息请求
	 *
	 * @param designerName
	 */
	private void sendMessage(String designerName, String subject,
			String msgBody) {
		// Precondition: a user must be present, because user.username is read without a check.
		UserInfo user = mApplication.getUserInfo();
		Map<String, String> params = new HashMap<String, String>();
		// The request carries the command name, the fixed "home" channel, sender, recipient, body
		// and two fixed flag values "0" and "1".
		params.put("messagename",
				APPConfiguration.Network.ActionCommand.SENDSHORTMESSAGE);
		params.put("channelcode", "home");
		params.put("fromuser", user.username);
		params.put("touser", designerName);
		params.put("content", msgBody);
		params.put("ismessage", "0");
		params.put("isppuet", "1");
		// The string from URLUtils.create is used as the complete URL for the GET.
		String queryStr = URLUtils.create(params);
		String url = queryStr;
		UtilsLog.i("OutputMsg", "url=" + url);
		// A failed request is only logged; the user gets no message for it.
		Header[] headers = RequestParamsUtils.getIMEIHeaders();
		AsyncHttpRequest.get(parentActivity.getApplicationContext(), url,
				headers, null, new AsyncHttpResponseHandler() {

					@Override
					public void onFailure(Throwable arg0, String arg1) {
						UtilsLog.i("OutputMsg", "onFailure-result=");
					}

					@Override
					public void onSuccess(String result) {
						UtilsLog.i("OutputMsg", "result=" + result);
						if (result != null) {
							// Parse errors are caught and dropped, so a reply that cannot be
							// parsed leaves the screen as it is with no toast.
							try {
								// Any non-null return_result counts as success, whatever its
								// value; the 2000 ms delay keeps the toast visible before the
								// fragment is popped.
								String rt = XMLParser.getNodeValue(result,
										"return_result");
								if (rt != null) {
									ToastUtils.show("发送成功", Toast.LENGTH_SHORT);
									Handler mHandler = new Handler();
									mHandler.postDelayed(new Runnable() {
										@Override
										public void run() {
											backSoftinput();
											parentActivity.backFragment();
										}
									}, 2000);
								}

							} catch (Exception e) {
							}
						} else {
							// Shown only when the success callback receives a null body.
							Toast.makeText(mApplication, "添加失败",
									Toast.LENGTH_SHORT).show();
						}
					}
				});

	}

	/**
	 * Restores the head bar even when nothing has focus; the keyboard is hidden only if a focused
	 * view exists to supply a window token.
	 */
	protected void backSoftinput() {
		requestWindowScrrenFeature(MessageEvent.EventAction.COMMENT_SHOW_HEAD_BAR);
		View focusView = parentActivity.getCurrentFocus();

		if (focusView != null) {
			InputMethodManager mInputMethodManager = (InputMethodManager) parentActivity
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			mInputMethodManager.hideSoftInputFromWindow(parentActivity
					.getCurrentFocus().getWindowToken(),
					InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	/**
	 * The base class obtains the form through this call, so initView runs once per content
	 * creation.
	 */
	@Override
	protected View getContentView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return initView(inflater, container, savedInstanceState);
	}

	@Override
	protected boolean getSlidEnable() {
		return false;
	}

	@Override
	protected int getScrrenOrientation() {
		return ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
	}

	/**
	 * Inflates head_sendznmessage into headView on the first call only; the method returns null
	 * either way, so the base class receives no head view from here.
	 */
	@Override
	protected View getHeadView() {
		if (headView == null) {
			initHeadView(LayoutInflater.from(parentActivity
					.getApplicationContext()));
		}
		return null;
	}

	@Override
	protected int getWindowScrrenFeature() {
		return 2;
	}

	@Override
	protected boolean getIdeanbookShareAndAddVisiblity() {
		return true;
	}
}
