/*
 * Lets the user write a comment on one image of an inspiration album and send it to the server.
 * initView reads the album id and image url from the arguments, asks the host to hide its head
 * bar, and makes the commit label bold while the box holds text. Tapping commit checks the text
 * and then starts GetDataTask, which posts the text, image url, album id and the user's id and
 * name off the main thread. On a result of "0", onPostExecute hides the keyboard, asks for the
 * head bar again and pops this page. Back runs those same leave steps without sending anything.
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

import com.solvivo.home.SFJApplication;
import com.solvivo.home.manager.APPConfiguration;
import com.solvivo.home.model.IdeabookAddComment;
import com.solvivo.home.model.MessageEvent;
import com.solvivo.home.model.UserInfo;
import com.solvivo.home.net.HttpApi;
import com.solvivo.home.utils.MemoryCache;
import com.solvivo.home.utils.StringUtils;
import com.solvivo.home.utils.ToastUtils;
import com.norvevel.R;

import java.util.HashMap;
import java.util.Map;

/*
 * 设计灵感专辑点击图片评论，点击评论按钮跳转到此页面
 * */
public class IdeabookCommentFragment extends BaseFragment{
	
	EditText tv_add_comment; 	
	View view;
	View headView;
	String specialid,imgurl,pcontent,soufunid,soufunname;
	/**
	 * Holds the latest send task, so onClick can refuse to start a second one and onDestroyView
	 * can cancel it.
	 */
	GetDataTask getDataTask;
	/**
	 * Keyboard service taken from the application context, used by backSoftInput to close the
	 * keyboard opened for the comment box.
	 */
	InputMethodManager input;
	TextView tv_commit,tv_back;

	@Override
	protected View getContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return initView(inflater, container, savedInstanceState);
	}
	
	public View initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The arguments must be set before the view is built, because they are read here each
		// time; the details page rewrites the same bundle before it reopens this fragment, so a
		// reused instance still gets the current image.
		Bundle args = this.getArguments();
		specialid = args.getString("specialid");
		imgurl = args.getString("imgurl");
		view = inflater.inflate(R.layout.ideabook_comment_layout, container, false);
		tv_add_comment = (EditText) view.findViewById(R.id.tv_add_comment);
		input = (InputMethodManager) SFJApplication
				.getInstance().getApplicationContext()
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		tv_commit=(TextView) view.findViewById(R.id.tv_commit);
		tv_back=(TextView) view.findViewById(R.id.tv_back);
		tv_commit.setOnClickListener(onClickListener);
		tv_back.setOnClickListener(onClickListener);
		// The head bar stays hidden while the comment is written; both ways out of this page (back
		// and a successful send) ask for COMMENT_SHOW_HEAD_BAR again, so any new exit needs the
		// same call.
		requestWindowScrrenFeature(MessageEvent.EventAction.COMMENT_HIDE_HEAD_BAR);
		tv_add_comment.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Typing "a" turns the commit label bold through both the paint and the typeface;
				// deleting back to "" sets both to normal again.
				if(s.toString().length()>0){
					tv_commit.getPaint().setFakeBoldText(true); 
					tv_commit.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
				}else{
					tv_commit.getPaint().setFakeBoldText(false); 
					tv_commit.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {				
			}
			
			@Override
			public void afterTextChanged(Editable s) {			
			}
		});
		return view;
	}

	 View.OnClickListener onClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.tv_back:  
				// The keyboard is closed before the page is popped, and the head bar is restored
				// before the page below is shown.
				backSoftInput();
				requestWindowScrrenFeature(MessageEvent.EventAction.COMMENT_SHOW_HEAD_BAR);
				parentActivity.backFragment();
				break;
			case R.id.tv_commit: 
				String pcontent=tv_add_comment.getText().toString();
				// Empty text is checked first, then the length: a count above 1000 from
				// StringUtils.getCharCount is rejected with a toast, and nothing is sent.
				if(StringUtils.isNullOrEmpty(pcontent)){
					ToastUtils.show("请输入内容");
					return ;
				}
				else if(StringUtils.getCharCount(pcontent)>1000){
					ToastUtils.show("评论字数请在500字以内");
					return ;
				}
				// A second tap while the comment is being sent is ignored.
				if (getDataTask != null && getDataTask.getStatus() == AsyncTask.Status.RUNNING) {
					return;
				}
				// A new task is made for every send because an AsyncTask instance can be executed
				// only once.
				getDataTask = new GetDataTask();
				getDataTask.execute();
			  	break;
			}			
		}
		 
	 };

	@Override
	public void onDestroyView() {
		// A reply that comes after the page was left must not pop the page below it.
		if (getDataTask != null) {
			getDataTask.cancel(true);
		}
		super.onDestroyView();
	}

	@Override
	protected View getHeadView() {
		// No head view is given, so the back and commit labels in this page's own layout are the
		// only controls.
		return null;
	}


	@Override
	protected boolean getSlidEnable() {
		return false;
	}

	@Override
	protected int getWindowScrrenFeature() {
		return 1;
	}

	 

	@Override
	protected int getScrrenOrientation() {
		// Besides returning portrait, each call sets the shared MemoryCache landscape flag to
		// false.
		MemoryCache.CurActivityIsOrientationLandscape=false;
		return ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
		
	}
	
	protected void backSoftInput() {
		// Nothing is done when no view has focus; otherwise the keyboard is hidden for the focused
		// view's window and then for the comment box's window.
		View view = parentActivity.getCurrentFocus();
		if (view != null) {
			InputMethodManager imm = (InputMethodManager) parentActivity
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(parentActivity.getCurrentFocus().getWindowToken(),
					InputMethodManager.HIDE_NOT_ALWAYS);
			input.hideSoftInputFromWindow(tv_add_comment.getWindowToken(), 0);
		}
	}


	protected void showtoast(String msg) {
		Toast.makeText(parentActivity, msg, Toast.LENGTH_SHORT).show();
	}
	

	/**
	 * The String parameters are unused; the task returns an IdeabookAddComment, or null when the
	 * request throws or is skipped.
	 */
	private final class GetDataTask extends AsyncTask<String, Void, Object> { 
		private Exception mException;
		private boolean isCancel;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}


		@Override
		protected void onPostExecute(Object result) {
			// A null result shows no message and keeps the page open. A result of " 0 " still
			// counts as success after trim; any other value, or a null one, shows the second
			// toast.
			if (result != null) {
				IdeabookAddComment rt = (IdeabookAddComment) result;
				if(rt!=null)
				{			 
					if(rt.result != null && rt.result.trim().equals("0")){
						backSoftInput();
						requestWindowScrrenFeature(MessageEvent.EventAction.COMMENT_SHOW_HEAD_BAR);
						parentActivity.backFragment();
						ToastUtils.show("评论成功");

					}else{
						ToastUtils.show("已经有这张图片");
					}
				}

			} 
		}
		
		@Override
		protected void onProgressUpdate(Void... values) {
			super.onProgressUpdate(values);
		}
		
		@Override
		protected void onCancelled(Object result) {
			super.onCancelled(result);
		}
		
		/**
		 * Sets isCancel, which doInBackground checks only once, before it builds the request.
		 */
		@Override
		protected void onCancelled() {
			super.onCancelled();
			cancel(true);
			isCancel = true;
		}
		
		@Override
		protected Object doInBackground(String... values) {
			Object biddingdetails = null;
			if(!isCancel){
				try {
					// Any exception here, including one from a missing user, is caught and leaves
					// the result null, so onPostExecute does nothing.
					UserInfo user = mApplication.getUserInfo();
					Map<String, String> params = new HashMap<String, String>();
					params.put("messagename", APPConfiguration.Network.ActionCommand.ADDCOMMENT);
					params.put("imgurl", imgurl);
					params.put("specialid", specialid);
					params.put("pcontent", tv_add_comment.getText().toString());
					params.put("soufunid", user.userid);
					params.put("soufunname", user.username);
					biddingdetails = (Object) HttpApi.getBeanByPullXml(params, IdeabookAddComment.class);
				} catch (Exception e) {
					e.printStackTrace();
					mException = e;
				}}
			 
			return biddingdetails;
		}
	}

	@Override
	protected boolean getIdeanbookShareAndAddVisiblity() {
		return true;
	}


}
