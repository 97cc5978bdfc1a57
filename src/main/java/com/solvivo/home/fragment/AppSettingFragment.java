/*
 * Settings screen fragment with a header back button, an about row, a logout row and a slide
 * switch for chat notifications. initView builds the views and shows the logout row and its
 * divider only while the application reports a logged-in user. It also opens the
 * "msg_notification" preferences. The switch state is read from key "ischecked" in onResume and
 * written back on each toggle and in onPause, so both lifecycle methods need sp and mSlipButton
 * set by initView first.
 */
package com.solvivo.home.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solvivo.home.analytic.Analytics;
import com.solvivo.home.chat.service.ChatService;
import com.solvivo.home.customview.SlideButton;
import com.solvivo.home.model.MessageEvent;
import com.solvivo.home.utils.UtilsLog;
import com.solvivo.home.utils.VibratorUtil;
import com.norvevel.R;

import de.greenrobot.event.EventBus;

public class AppSettingFragment extends BaseFragment{
	RelativeLayout rtAbountlayout;
	TextView tvExitlogin,miHomeBack;
	View headView,vLine_3;
	AboutFragment aboutFragment;
	SharedPreferences sp;
    SharedPreferences.Editor editor;
	private SlideButton mSlipButton;
	@Override
	protected int getScrrenOrientation() {
		return ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
	}

	@Override
	protected boolean getSlidEnable() {
		return true;
	}

	@Override
	protected int getWindowScrrenFeature() {
		return 2;
	}

	@Override
	protected View getHeadView() {
		// Inflated lazily with the application context, but initView calls initHeadView again,
		// which replaces any header built here.
		if(headView == null){
			initHeadView(LayoutInflater.from(parentActivity.getApplicationContext()));
		}
		return headView;
	}

	@Override
	protected View getContentView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return initView(inflater, container, savedInstanceState);
	}
	
	public View initView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.app_setting_layout, container,false);
		rtAbountlayout = (RelativeLayout) view.findViewById(R.id.rtAbountlayout);
		tvExitlogin = (TextView) view.findViewById(R.id.tvExitlogin);
		vLine_3 = view.findViewById(R.id.vLine_3);
		if (!mApplication.getLoginState()){
			tvExitlogin.setVisibility(View.GONE);
			vLine_3.setVisibility(View.GONE);
		}else {
			tvExitlogin.setVisibility(View.VISIBLE);
			vLine_3.setVisibility(View.VISIBLE);
		}
		mSlipButton = (SlideButton)view.findViewById(R.id.sl_on_off);
		tvExitlogin.setOnClickListener(new OnViewClickListener());
		rtAbountlayout.setOnClickListener(new OnViewClickListener());
		// A null listener still marks the root clickable, so taps on empty space are consumed here
		// instead of reaching views beneath.
		view.setOnClickListener(null);
		mSlipButton.SetOnChangedListener(onchangedlistener);
		initHeadView(inflater);
		sp = parentActivity.getSharedPreferences("msg_notification", Context.MODE_PRIVATE);
		UtilsLog.e("slide", "initview");
		Analytics.showPageView("搜房家居-2.2.0-设置");
		return view;
	}
	
	private void initHeadView(LayoutInflater inflater){
		headView = inflater.inflate(R.layout.head_common_back, null);
		miHomeBack = (TextView) headView.findViewById(R.id.tv_back);
		miHomeBack.setText("我的家");
		miHomeBack.setOnClickListener(new OnViewClickListener());
	}
	
	/**
	 * One listener type serves the back text, the about row and the logout row, dispatching on the
	 * clicked view's id.
	 */
	class OnViewClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.tv_back:
				parentActivity.backFragment();
				break;
			case R.id.rtAbountlayout:
				Analytics.trackEvent("搜房家居-2.2.0-设置", "点击", "关于我们",1);
				// The about page is created on first tap and the same instance is reused
				// afterwards.
				if (aboutFragment == null)
					aboutFragment = new AboutFragment();
				parentActivity.startFragment(aboutFragment, true);
				break;
			case R.id.tvExitlogin:
				Analytics.trackEvent("搜房家居-2.2.0-设置", "点击", "退出",1);
				// Login state and user are cleared before navigating back and posting BACK_HOME,
				// so handlers of either see the logged-out values.
				mApplication.setLoginState(false);
				mApplication.setUser(null);
				parentActivity.backFragment();
				EventBus.getDefault().post(new MessageEvent(MessageEvent.EventAction.BACK_HOME));
				// Stopping and then starting ChatService restarts it after the user has been
				// cleared.
				parentActivity.stopService(new Intent(parentActivity.getApplicationContext(),
		        		ChatService.class));
				parentActivity.startService(new Intent(parentActivity.getApplicationContext(),
		        		ChatService.class));
			default:
				break;
			}
		}
	}
	
		/**
		 * Vibrates for 100 ms only when the switch turns on; either way it saves
		 * mSlipButton.isChecked(), not the CheckState argument, and commit writes synchronously.
		 */
		SlideButton.OnChangedListener onchangedlistener=new SlideButton.OnChangedListener() {
	        @Override
	        public void OnChanged(boolean CheckState) {
	        	Analytics.trackEvent("搜房家居-2.2.0-设置", "滑动", "在线咨询通知开关",1);
	        	if(CheckState){
	        		 VibratorUtil.Vibrate(parentActivity, 100);
	        	 }
	        	editor = sp.edit(); 
	        	editor.putBoolean("ischecked", mSlipButton.isChecked());
	         	editor.commit();
	        }            
	    };
	    
	    @Override
		public void onResume() {
	    	UtilsLog.e("slide", "onResume");
			// With no saved value the switch defaults to on.
			mSlipButton.setChecked(sp.getBoolean("ischecked", true));
			super.onResume();
		}
	    
	    @Override
	    public void onPause() {
	    	editor = sp.edit(); 
         	editor.putBoolean("ischecked", mSlipButton.isChecked());
          	editor.commit();
	    	super.onPause();
	    }
}
