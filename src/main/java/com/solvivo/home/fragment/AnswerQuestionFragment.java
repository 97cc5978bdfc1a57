/*
 * Collects a typed answer to a question and posts it to the server. initView hides the head bar,
 * reads qid and qpics from the arguments, and wires the listeners. Confirming with non-blank text
 * runs sendAnswers, which restores the head bar, pops the fragment, hides the keyboard and starts
 * SendAnswersTask. That task builds the request map off the main thread, parses the XML reply into
 * QAnswerResult, and on the main thread shows a toast and notifies the listener on success. Back
 * also hides the keyboard, pops the fragment and restores the head bar.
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
import android.widget.TextView;
import android.widget.Toast;

import com.solvivo.home.manager.APPConfiguration;
import com.solvivo.home.model.MessageEvent;
import com.solvivo.home.model.QAnswerResult;
import com.solvivo.home.model.UserInfo;
import com.solvivo.home.net.HttpApi;
import com.solvivo.home.utils.StringUtils;
import com.solvivo.home.utils.ToastUtils;
import com.norvevel.R;

import java.util.HashMap;
import java.util.Map;

public class AnswerQuestionFragment extends BaseFragment {
	protected static final String TAG = "AnswerQuestionFragment";
	EditText et_answerquestion;
	TextView tv_answerquestion_back;
	TextView tv_answerquestion_commit;
	/**
	 * Set through setOnAnswerQuestionListener, may stay null, and is called only after a
	 * successful answer.
	 */
	private OnAnswerQuestionsListener listener;
	/**
	 * Filled from the "qid" and "qpics" arguments; both stay null without arguments and are sent
	 * into the request map as they are.
	 */
	private String qid;
	private String qpics;

	@Override
	protected View getContentView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		return initView(inflater, container, savedInstanceState);
	}
	
	private View initView(LayoutInflater inflater, ViewGroup containder,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.answer_question_layout, containder,false);
		et_answerquestion = (EditText) view.findViewById(R.id.et_answerquestion);
		tv_answerquestion_back = (TextView) view.findViewById(R.id.tvCancel);
		tv_answerquestion_commit = (TextView) view.findViewById(R.id.tvSend);
		tv_answerquestion_commit.setText("确认");
		((TextView)view.findViewById(R.id.tv_Title)).setText("回答");
		// Hides the head bar while the form shows; both the send and back paths request it shown
		// again.
		requestWindowScrrenFeature(MessageEvent.EventAction.COMMENT_HIDE_HEAD_BAR);
		getDatas();
		setListener();
		return view;
	}

	private void getDatas() {
		Bundle args = getArguments();
		if (args != null) {
			qid = args.getString("qid");
			qpics =args.getString("qpics");
		}
	}

	private void setListener() {

		tv_answerquestion_commit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String content = et_answerquestion.getText().toString().trim();
				// Content is trimmed first, so "   " becomes "" and only the toast is shown, with
				// no request.
				if (StringUtils.isNullOrEmpty(content)) {
					ToastUtils.show("答案不能为空");
				} else {
					sendAnswers(content);
				}
			}

		});
		
		tv_answerquestion_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The keyboard is hidden only when some view has focus, since its window token is
				// needed.
				if (parentActivity.getCurrentFocus() != null){
					InputMethodManager imm = (InputMethodManager) parentActivity.getSystemService(Context.INPUT_METHOD_SERVICE); //获取InputMethodManager
					imm.hideSoftInputFromWindow(parentActivity.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
				}
				parentActivity.backFragment();
				requestWindowScrrenFeature(MessageEvent.EventAction.COMMENT_SHOW_HEAD_BAR);
			}
		});

		OnInputTxtFocusChangeListener onfocusChange = new OnInputTxtFocusChangeListener();
		et_answerquestion.setOnFocusChangeListener(onfocusChange);
	
		et_answerquestion.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence c, int start, int before, int count) {
				// Untrimmed length decides the style: typing "a" makes the confirm label bold, and
				// deleting back to "" restores normal; spaces alone also make it bold.
				if(c.toString().length()>0){
					tv_answerquestion_commit.getPaint().setFakeBoldText(true);
					tv_answerquestion_commit.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
				}else{
					tv_answerquestion_commit.getPaint().setFakeBoldText(false);
					tv_answerquestion_commit.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable editable) {
				
			}
		});

	
	}
	
	public class OnInputTxtFocusChangeListener implements View.OnFocusChangeListener{

		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			// The tag is written only when focus is gained, so a blur with empty text restores the
			// hint saved at the latest gain; a blur with text leaves the hint empty.
			EditText editTX = (EditText) v;
			if(hasFocus){//获取焦点时，保存输入框提示语到tag,并置空提示语
				editTX.setTag(editTX.getHint());
				editTX.setHint("");
			}else{//失去焦点时若未输入，复位提示语
				String inputTxt = editTX.getText().toString();
				if(inputTxt.length()<1){
					String hint = editTX.getTag().toString();
					editTX.setHint(hint);
				}
			}
		}
		
	}
	
	
	/**
	 * 发送答案到服务器
	 * @param content 答案内容
	 */
	private void sendAnswers(String content) {
		// The fragment is popped before the task starts; the task still reads qid, qpics and
		// parentActivity from this instance when it runs and finishes.
		requestWindowScrrenFeature(MessageEvent.EventAction.COMMENT_SHOW_HEAD_BAR);
		parentActivity.backFragment();
		InputMethodManager imm = (InputMethodManager) parentActivity.getSystemService(Context.INPUT_METHOD_SERVICE); //获取InputMethodManager
		if (parentActivity.getCurrentFocus() != null) {
			imm.hideSoftInputFromWindow(parentActivity.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}
		SendAnswersTask task = new SendAnswersTask(content);
		task.execute();
	}
	
	/**
	 * doInBackground runs off the main thread, while onPostExecute runs on the main thread, so the
	 * toasts and listener call happen there.
	 */
	protected class SendAnswersTask extends AsyncTask<Void, Void, QAnswerResult> {

		String content;
		
		public SendAnswersTask(String content) {
			this.content = content;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected QAnswerResult doInBackground(Void... params) {
			
			QAnswerResult questionanswers = null;
			// The user's userid and username from mApplication go into the request along with the
			// question fields.
			UserInfo user = mApplication.getUserInfo();
			// 提交通用参数
			Map<String, String> map = new HashMap<String, String>();
			map.put("messagename",APPConfiguration.Network.ActionCommand.QUESTIONANSWER);			
			map.put("soufunid", user.userid);
			map.put("soufunusername", user.username);
			map.put("qid",qid);
			map.put("qpics",qpics);
			map.put("content",content);
			map.put("test","0");

			try {
				// Any exception from the request or parsing is printed and leaves the result null.
				questionanswers = HttpApi.getBeanByPullXml(map,QAnswerResult.class);
				
			} catch (Exception e) {
				e.printStackTrace();
			}

			return questionanswers;
		}

		@Override
		protected void onPostExecute(QAnswerResult result) {
			super.onPostExecute(result);
			// A null result comes from a failed request or an empty parse and gets the same
			// failure toast as a bad QID.
			if (result != null) {
				QAnswerResult qa = result;
				try {
					// A numeric QID above 0 counts as success. With 0 or below, or a non-numeric
					// QID, the failure toast is shown.
					int userId = Integer.valueOf(qa.QID);
					if(userId>0) {
						Toast.makeText(parentActivity, "回答成功", Toast.LENGTH_SHORT).show();
						// Only a positive QID reaches this call, so callers are told only about
						// answers the server accepted.
						if(listener != null){
							listener.onAnswerQuestion();
						}
					} else {
						Toast.makeText(parentActivity, "服务器出错，回答失败", Toast.LENGTH_SHORT).show();
					}
				} catch (Exception e) {
					e.printStackTrace();
					Toast.makeText(parentActivity, "服务器出错，回答失败", Toast.LENGTH_SHORT).show();
				}
			} else {
				Toast.makeText(parentActivity, "服务器出错，回答失败", Toast.LENGTH_SHORT).show();
			}
		}

	}

	@Override
	protected View getHeadView() {
		// No head view here; the head bar is hidden instead through requestWindowScrrenFeature.
		return null;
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
	protected boolean getIdeanbookShareAndAddVisiblity() {
		return true;
	}
	
	/**
	 * Replaces any earlier listener; passing null turns off the success callback.
	 */
	public void setOnAnswerQuestionListener(OnAnswerQuestionsListener listener) {
		this.listener = listener;
	}
	
	/**
	 * Implemented by callers that need to react once an answer has been stored, for example to
	 * reload the answer list.
	 */
	public interface OnAnswerQuestionsListener {
		void onAnswerQuestion();
	}
	
}
