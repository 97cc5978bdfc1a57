/*
 * Shows a full-screen popup where the user names a new album and submits it to the server. Typing
 * toggles bold on the add button and hides the error line. Pressing add validates the trimmed name
 * and, if it passes, starts CreateIdeabookTask, which posts the name with the logged-in user's id
 * and name on a background thread. When the task finishes it reports "1" or "0" to the optional
 * OnPopupDismissListener, shows a toast and dismisses the popup through the current field, which
 * the constructor sets last.
 */
package com.solvivo.home.customview;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.solvivo.home.SFJApplication;
import com.solvivo.home.manager.APPConfiguration;
import com.solvivo.home.model.CreateIdeabookResult;
import com.solvivo.home.model.UserInfo;
import com.solvivo.home.net.HttpApi;
import com.solvivo.home.utils.StringUtils;
import com.norvevel.R;

import java.util.HashMap;
import java.util.Map;

/**
 * 创建专辑弹出框
 */
public class CreateIdeabooksPopupWindow extends PopupWindow {
	SFJApplication mApplication;
	private Context mContext;
	View view;
	InputMethodManager input;
	TextView tvDissin, tvAdd;
	CreateIdeabooksPopupWindow current;
	/**
	 * May be null; each place that calls it checks for null first.
	 */
	OnPopupDismissListener onPopupDismissListener;

	public CreateIdeabooksPopupWindow(SFJApplication app, OnPopupDismissListener _onPopupDismissListener) {
		super(app.getApplicationContext());
		mApplication = app;
		mContext = mApplication.getApplicationContext();
		view = LayoutInflater.from(mContext).inflate(R.layout.create_ideabooks_layout, null);
		onPopupDismissListener = _onPopupDismissListener;

		tvDissin = (TextView) view.findViewById(R.id.tvDissin);
		tvAdd = (TextView) view.findViewById(R.id.tvAdd);
		final EditText inputIdeabookName = (EditText) view.findViewById(R.id.inputIdeabookName);
		final TextView tvError = (TextView) view.findViewById(R.id.tvError);
		inputIdeabookName.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Bold add text signals that there is something to submit. The error line hides
				// only when the field becomes non-empty, so an existing error stays visible while
				// the field is cleared.
				if (s.toString().length() > 0) {
					tvAdd.getPaint().setFakeBoldText(true);
					tvAdd.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
					tvError.setVisibility(View.GONE);
				} else {
					tvAdd.getPaint().setFakeBoldText(false);
					tvAdd.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		inputIdeabookName.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				EditText inputTxt = (EditText) v;
				// While the field has focus, its hint is parked in the view's tag so it does not
				// show over typing. On focus loss the hint is restored only if the field is still
				// empty, which relies on the focus-gain branch having stored it first.
				if (hasFocus) {// 获取焦点
					tvError.setVisibility(View.GONE);
					inputTxt.setTag(inputTxt.getHint());
					inputTxt.setHint("");
				} else {// 失去焦点
					String text = inputTxt.getText().toString();
					if (text.length() < 1) {
						String hint = inputTxt.getTag().toString();
						inputTxt.setHint(hint);
					}
				}
			}
		});

		tvDissin.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				current.dismiss();
			}
		});

		tvAdd.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Validation runs on the trimmed text, so whitespace-only input counts as empty
				// and a name of 31 or more characters is rejected as too long. Only names of 1 to
				// 30 characters reach the network.
				String name = inputIdeabookName.getText().toString().trim();
				if (StringUtils.isNullOrEmpty(name)) {
					tvError.setText("专辑名不能为空");
					tvError.setVisibility(View.VISIBLE);
					inputIdeabookName.setFocusable(true);
				} else if (name.length() > 30) {
					tvError.setText("专辑名太长");
					tvError.setVisibility(View.VISIBLE);
					inputIdeabookName.setFocusable(true);
				} else {
					createIdeabook(name);
				}
			}
		});

		setContentView(view);
		setWidth(LayoutParams.MATCH_PARENT);
		setHeight(LayoutParams.MATCH_PARENT);
		setFocusable(true);
		setAnimationStyle(R.style.PopupWinAlphaAnim);
		ColorDrawable bg = new ColorDrawable(0xb0000000);
		setBackgroundDrawable(bg);
		current = this;
	}

	private void createIdeabook(String name) {
		// Each tap that passes validation starts a new task; the popup stays open until that task
		// finishes.
		new CreateIdeabookTask(name).execute();
	}

	protected class CreateIdeabookTask extends AsyncTask<Void, Void, CreateIdeabookResult> {
		String name;
		/**
		 * Read when the task object is created on the UI thread, so the request uses the user who
		 * is logged in at tap time.
		 */
		UserInfo user = mApplication.getUserInfo();

		public CreateIdeabookTask(String name) {
			this.name = name;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

		}

		@Override
		protected CreateIdeabookResult doInBackground(Void... param) {
			Map<String, String> params = new HashMap<String, String>();
			// The request carries the command name, the album name and the user's id and name; the
			// response XML is parsed into CreateIdeabookResult.
			params.put("messagename", APPConfiguration.Network.ActionCommand.CREATEALBUM);
			params.put("specialname", name);

			params.put("soufunid", user.userid);
			params.put("soufunname", user.username);

			CreateIdeabookResult createResult = null;
			// Any network or parse error leaves createResult null, which onPostExecute reports as failure.
			try {
				createResult = HttpApi.getBeanByPullXml(params, CreateIdeabookResult.class);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return createResult;
		}

		@Override
		protected void onPostExecute(CreateIdeabookResult result) {
			super.onPostExecute(result);
			// A null result means the request or the parsing failed.
			if (result == null) {
				if (onPopupDismissListener != null) {
					onPopupDismissListener.onDismiss("0");
				}
				Toast.makeText(mContext, "添加失败", Toast.LENGTH_SHORT).show();
			} else {
				CreateIdeabookResult rt = result;
				if (rt != null) {
					// If rt.result is null, it is reported as a failure like any other value
					// that is not "1".
					try {
						// Only a result field equal to "1" after trimming counts as success: " 1 "
						// succeeds, while "0" or "" fail.
						if (rt.result != null && rt.result.trim().equals("1")) {
							if (onPopupDismissListener != null) {
								onPopupDismissListener.onDismiss("1");
							}
							Toast.makeText(mContext, "添加成功", Toast.LENGTH_SHORT).show();
						} else {
							if (onPopupDismissListener != null) {
								onPopupDismissListener.onDismiss("0");
							}
							Toast.makeText(mContext, "添加失败", Toast.LENGTH_SHORT).show();
						}
					} catch (Exception e) {
					}
				}
			}
			// The popup is dismissed after every outcome, including the failure paths and any
			// exception swallowed above.
			current.dismiss();
		}
	}

	/**
	 * Receives "1" after a successful creation and "0" after any failure, always before the popup
	 * is dismissed.
	 */
	public interface OnPopupDismissListener {
		public void onDismiss(String result);
	}
}
