/*
 * Shows a form for asking a question about one picture and submits it. The picture id and url come
 * from the fragment arguments, and the user types a title and content. The confirm button checks
 * both fields, asks the host to show its head bar again, pops the fragment and then starts
 * AskQuestionTask, so the request runs after the form is gone. The task's result reaches an
 * optional OnSubmitQuestionListener set through setSubmitQuestionListener. The back button pops
 * the form and restores the head bar without sending anything.
 */
package com.solvivo.home.fragment;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.solvivo.home.manager.APPConfiguration;
import com.solvivo.home.model.MessageEvent;
import com.solvivo.home.model.QueryResult;
import com.solvivo.home.model.QuestionResult;
import com.solvivo.home.model.UserInfo;
import com.solvivo.home.net.HttpApi;
import com.solvivo.home.utils.StringUtils;
import com.solvivo.home.utils.ToastUtils;
import com.norvevel.R;

import java.util.HashMap;
import java.util.Map;

public class AskDesignerFragment extends BaseFragment {

	protected static final String TAG = "AskDesignerFragment";
	ImageView iv_ask_designer_portrait;
	EditText et_ask_designer_title,et_ask_designer_content;
	TextView tv_ask_designer_back,tv_ask_designer_commit;
	Bundle args;
	String pid,qpics;

	OnSubmitQuestionListener listener;
	/**
	 * Inflates without attaching to the container, because BaseFragment.onCreateView returns this
	 * view and then sets its layout params itself.
	 */
	private View initView(LayoutInflater inflater, ViewGroup containder,
							  Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.ask_question_layout, containder, false);

		iv_ask_designer_portrait = (ImageView) view.findViewById(R.id.iv_ask_designer_portrait);
		et_ask_designer_title = (EditText) view.findViewById(R.id.et_ask_designer_title);
		et_ask_designer_content = (EditText) view.findViewById(R.id.et_ask_designer_content);

		// When there are no arguments, pid stays null and the confirm button passes every check
		// yet never submits.
		getDatas();

		tv_ask_designer_back = (TextView) view.findViewById(R.id.tvCancel);
		tv_ask_designer_commit = (TextView) view.findViewById(R.id.tvSend);
		((TextView)view.findViewById(R.id.tv_Title)).setText("提问");

		tv_ask_designer_commit.setText("确认");
		// Hides the host's head bar while the form is open; both the back and submit paths post
		// COMMENT_SHOW_HEAD_BAR to undo this.
		requestWindowScrrenFeature(MessageEvent.EventAction.COMMENT_HIDE_HEAD_BAR);

		setListener();
		return view;
	}

	/**
	 * Copies the picture id and url into fields so askQuestions can pass them on; a missing key
	 * leaves the field null.
	 */
	private void getDatas() {
        args = getArguments();
        if(args != null){
        	pid = args.getString("picid");
        	qpics = args.getString("picurl");
        }
	}

	private void setListener() {
		tv_ask_designer_commit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// getCurrentFocus returns null when no view has focus, so the keyboard is hidden
				// only when there is a focused view to take the token from.
				if (parentActivity.getCurrentFocus() != null) {
					((InputMethodManager)parentActivity.getSystemService(Context.INPUT_METHOD_SERVICE))
							.hideSoftInputFromWindow(parentActivity.getCurrentFocus().getWindowToken(),
									InputMethodManager.HIDE_NOT_ALWAYS);
				}

				String title = et_ask_designer_title.getText().toString().trim();
				String content = et_ask_designer_content.getText().toString().trim();

				// Order of checks: empty title, empty content, then lengths by
				// StringUtils.getCharCount, with at most 60 for the title and 1000 for the content.
				if (StringUtils.isNullOrEmpty(title)) {
					ToastUtils.show("请输入标题");
				} else if(StringUtils.isNullOrEmpty(content)){
					ToastUtils.show("请输入问题内容");
				} else if(StringUtils.getCharCount(title) > 60){
					ToastUtils.show("标题过长，请输入少于30个汉字或60个字符");
				} else if(StringUtils.getCharCount(content) > 1000){
					ToastUtils.show("内容过长，请输入少于500个汉字或1000个字符");
				} else if(!StringUtils.isNullOrEmpty(pid) && !StringUtils.isNullOrEmpty(title)
						  && !StringUtils.isNullOrEmpty(content)){
					// Reached only when pid is non-empty; the title and content checks repeat ones
					// already passed above.
					askQuestions(pid,qpics,content,title);
				}
			}
		});

		tv_ask_designer_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (parentActivity.getCurrentFocus() != null) {
					((InputMethodManager)parentActivity.getSystemService(Context.INPUT_METHOD_SERVICE))
							.hideSoftInputFromWindow(parentActivity.getCurrentFocus().getWindowToken(),
									InputMethodManager.HIDE_NOT_ALWAYS);
				}

				// Pops the form first and then restores the head bar that initView hid.
				parentActivity.backFragment();
				requestWindowScrrenFeature(MessageEvent.EventAction.COMMENT_SHOW_HEAD_BAR);
			}
		});

		// 输入框获取焦点时隐藏提示文字
		OnInputTxtFocusChangeListener onInputTxtFocusChangeListener = new OnInputTxtFocusChangeListener();
		// One instance serves both fields, because it keeps each field's hint in that field's own
		// tag and shares no state between them.
		et_ask_designer_content.setOnFocusChangeListener(onInputTxtFocusChangeListener);
		et_ask_designer_title.setOnFocusChangeListener(onInputTxtFocusChangeListener);

		et_ask_designer_content.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Only the content field drives the bold label; text typed in the title alone
				// leaves it normal.
				if (s.toString().length() > 0) {
					tv_ask_designer_commit.getPaint().setFakeBoldText(true);
					tv_ask_designer_commit.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
				}else{
					tv_ask_designer_commit.getPaint().setFakeBoldText(false);
					tv_ask_designer_commit.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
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
	}

	/**
	 * 提交提问
	 * @param title
	 * @param pid
	 * @param qpics
	 * @param content
	 */
	private void askQuestions(String pid,String qpics,String content,String title) {

		// The head bar is restored and the form popped before the request starts, so the user
		// leaves the page at once and the task reports back later through a toast or the listener.
		requestWindowScrrenFeature(MessageEvent.EventAction.COMMENT_SHOW_HEAD_BAR);
		parentActivity.backFragment();
		new AskQuestionTask(pid,qpics,content,title).execute();
	}

	/**
	 * 提交问题
	 *
	 */
	protected class AskQuestionTask extends AsyncTask<Void, Void, QueryResult<QuestionResult>> {
		String pid,qpics,content,title;

		/**
		 * Holds its own copies of the values, so the request uses what was entered at submit time.
		 */
		public AskQuestionTask(String pid, String qpics, String content, String title) {
			this.pid = pid;
			this.qpics = qpics;
			this.content = content;
			this.title = title;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected QueryResult<QuestionResult> doInBackground(Void... param) {
			QueryResult<QuestionResult> questionResult = null;
			UserInfo user = mApplication.getUserInfo();

			Map<String, String> params = new HashMap<String, String>();
			// Sends the logged-in user's id and name with the picture id, its url, the content and
			// the title; pictype and test are fixed strings.
			params.put("messagename", APPConfiguration.Network.ActionCommand.SUBMITQUESTION);
			params.put("soufunid", user.userid);
			params.put("soufunusername", user.username);
			params.put("pictype", "1");// 图片类型
			params.put("picid", pid);// 图片id
			params.put("qpics", qpics);// 问题图片
			params.put("content", content);// 问题内容
			params.put("title", title);
			params.put("test", "0");

			// Any request error yields null, and onPostExecute then shows "提交失败".
			try {
				// Parses the XML reply into a list of QuestionResult elements read from "question"
				// entries.
				questionResult = HttpApi.getQueryResultByPullXml(params, "question", QuestionResult.class);
			} catch (Exception e) {
				e.printStackTrace();
			}

			return questionResult;
		}

		@Override
		protected void onPostExecute(QueryResult<QuestionResult> result) {
			super.onPostExecute(result);
			if (result != null) {
				try {
					// Only the first element is used. An empty list or a qid that is not a number
					// throws, and the catch shows "服务器出错". A qid of "15" calls refreshDetails with
					// the picture id, while "0" or below ends with no toast and no callback.
					QuestionResult qr = result.getList().get(0);
					if (qr != null) {
						if (Integer.valueOf(qr.qid)>0){//返回为提问id
							if(listener != null){
								listener.refreshDetails(pid);
							}
						}
					} else {
						ToastUtils.show("提交失败");
					}
				} catch (Exception e) {
					e.printStackTrace();
					ToastUtils.show("服务器出错");
				}
			} else {
				ToastUtils.show("提交失败");
			}
		}
	}

	/** 编辑框获取焦点监听事件 */
	public class OnInputTxtFocusChangeListener implements View.OnFocusChangeListener {
	    @Override
		public void onFocusChange(View v, boolean hasFocus) {
			// Assumes the view is an EditText. Gaining focus stores the hint in the tag and clears
			// it. Losing focus with empty text puts it back, for example a blank title shows its
			// hint again.
			EditText editTX = (EditText) v;
			if (hasFocus) {
				editTX.setTag(editTX.getHint());
				editTX.setHint("");
			} else {
				String inputTxt = editTX.getText().toString();
				if (inputTxt.length() < 1) {
					// The tag was filled when the field gained focus, which always happens before
					// it can lose focus.
					String hint = editTX.getTag().toString();
					editTX.setHint(hint);
				}
			}
		}
	}


	@Override
	protected View getContentView(LayoutInflater inflater,
			ViewGroup containder, Bundle savedInstanceState) {
		return initView(inflater, containder, savedInstanceState);
	}

	@Override
	protected View getHeadView() {
		// No head view, so the UPDATE_WINDOW_FEATURE event posted from BaseFragment.onResume
		// carries null.
		return null;
	}

	@Override
	protected boolean getSlidEnable() {
		return false;
	}

	@Override
	protected int getScrrenOrientation() {
		// BaseFragment.onResume applies this, so the form is always shown in portrait.
		return ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
	}

	@Override
	protected int getWindowScrrenFeature() {
		return 2;
	}

	@Override
    protected boolean getIdeanbookShareAndAddVisiblity(){
		// Overrides the base default of false.
		return true;
	}

	public void setSubmitQuestionListener(OnSubmitQuestionListener listener){
		this.listener = listener;
	}

	/**
	 * Called with the picture id only after the server returns a positive question id.
	 */
	public interface OnSubmitQuestionListener{
		void refreshDetails(String picid);
	}
}
