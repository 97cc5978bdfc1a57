/*
 * Shows a full-screen popup for sending a short message to receivers typed by the user, with the
 * message body prefilled from a fixed text. The send label turns bold while the receiver field
 * holds text. Tapping it with an empty trimmed receiver field shows an error label; otherwise it
 * starts a background send and dismisses the popup. The send task reads the signed-in user and the
 * body when it is created, posts a parameter map through HttpApi, and shows a centered toast only
 * when the request threw.
 */
package com.solvivo.home.customview;

import android.content.Context;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.solvivo.home.SFJApplication;
import com.solvivo.home.manager.APPConfiguration;
import com.solvivo.home.model.UserInfo;
import com.solvivo.home.model.ZNMessage;
import com.solvivo.home.net.HttpApi;
import com.solvivo.home.utils.StringUtils;
import com.norvevel.R;

import java.util.HashMap;
import java.util.Map;

public class SendZNmsmPopupWindow extends PopupWindow {

	private Context mContext;
	View view;
	EditText etUsers, etMsmContent;
	TextView tverror;
	SFJApplication mApplication;
	final String CONTENT = "我在【示例家装】发现这张装修效果图，很喜欢，分享给大家http://home.example/album/";

	public SendZNmsmPopupWindow(SFJApplication mApplication) {
		super(mApplication.getApplicationContext());
		this.mApplication = mApplication;
		mContext = mApplication.getApplicationContext();
		view = LayoutInflater.from(mContext).inflate(R.layout.send_zn_mssage_s, null);
		TextView tvDissin = (TextView) view.findViewById(R.id.tvDissin);
		final TextView tvSend = (TextView) view.findViewById(R.id.tvSend);
		etUsers = (EditText) view.findViewById(R.id.etReceivUsers);
		etMsmContent = (EditText) view.findViewById(R.id.etmsmContent);
		etMsmContent.setText(CONTENT);
		tverror = (TextView) view.findViewById(R.id.tvError);
		tvDissin.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// current is set at the end of the constructor, so it is non-null by the time any
				// click arrives.
				current.dismiss();
			}
		});
		tvSend.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String users = etUsers.getText().toString().trim();
				String content = etMsmContent.getText().toString().trim();
				if (StringUtils.isNullOrEmpty(users)) {
					tverror.setVisibility(View.VISIBLE);
				} else {
					sendMessage(users);
					current.dismiss();
				}
			}
		});
		etUsers.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Checks the raw length, so spaces alone bold the label even though the send
				// handler trims them and treats the field as empty.
				if (s.toString().length() > 0) {
					tvSend.getPaint().setFakeBoldText(true);
					tvSend.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
				} else {
					tvSend.getPaint().setFakeBoldText(false);
					tvSend.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
		this.setContentView(view);
		this.setWidth(android.view.ViewGroup.LayoutParams.FILL_PARENT);
		this.setHeight(android.view.ViewGroup.LayoutParams.FILL_PARENT);
		this.setFocusable(true);
		this.setAnimationStyle(R.style.BottomEnterOutSlideAnim);
		current = this;
	}

	SendZNmsmPopupWindow current;

	private void sendMessage(String toUser) {
		new SendMessageTask(toUser).execute();
	}

	protected class SendMessageTask extends AsyncTask<Void, Void, ZNMessage> {

		/**
		 * These initializers run when the task is created in sendMessage, on the UI thread, so the
		 * body text is captured before the popup is dismissed.
		 */
		UserInfo user = mApplication.getUserInfo();
		String content = etMsmContent.getText().toString().trim();
		String toUser;
		boolean failed;

		public SendMessageTask(String toUser) {
			this.toUser = toUser;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected ZNMessage doInBackground(Void... param) {
			ZNMessage message = null;
			Map<String, String> params = new HashMap<String, String>();
			// Most entries are fixed for each request; only the sender, the receivers and the body
			// vary.
			params.put("messagename", APPConfiguration.Network.ActionCommand.SENDSHORTMESSAGE);
			params.put("channelcode", "home");
			params.put("fromuser", user.username);
			params.put("touser", toUser);
			params.put("content", content);
			params.put("ismessage", "0");
			params.put("isppuet", "1");
			try {
				message = HttpApi.getBeanByPullXml(params, ZNMessage.class);
			} catch (Exception e) {
				e.printStackTrace();
				// Marks the failure so onPostExecute can tell a thrown request apart from a null
				// result that arrived without error.
				failed = true;
			}
			return message;
		}

		@Override
		protected void onPostExecute(ZNMessage result) {
			super.onPostExecute(result);
			if (result != null) {
				try {
					String retrun_result = result.retrun_result;
				} catch (Exception e) {
				}

			} else if (failed) {
				// Reached only when the request threw; a null result without an exception shows no
				// message.
				showToast("发送失败");
			}
		}
	}

	private void showToast(String mssage) {
		// The popup is already dismissed when this runs, so the toast is built on the application
		// context and centered on screen.
		Toast toast = Toast.makeText(mApplication, mssage, Toast.LENGTH_SHORT);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
	}
}
