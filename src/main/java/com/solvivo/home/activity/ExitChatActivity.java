/*
 * Shows a dialog that cannot be cancelled, telling the user the account was logged in on another
 * device. Confirming or pressing back clears the login state and the user, restarts ChatService
 * and sets backHome. Confirming also opens MainActivity unless the recorded activityName is
 * "MainActivity". Back also posts a BACK_HOME event. The activity closes in onDismiss only after
 * one of these paths has set finished.
 */
package com.solvivo.home.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;

import com.solvivo.home.SFJApplication;
import com.solvivo.home.chat.service.ChatService;
import com.solvivo.home.model.MessageEvent;
import com.solvivo.home.utils.SolvivoDialog;

import de.greenrobot.event.EventBus;

public class ExitChatActivity extends Activity implements DialogInterface.OnDismissListener{
	private SolvivoDialog.Builder builder;
	private SolvivoDialog mDialog;
	private boolean isForce = false;
	private boolean finished = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getIntent();
		builder = new SolvivoDialog.Builder(this);
		setExitDialog();
	}

	/**
	 * 帐号在其它终端登录的提示框
	 */
	private void setExitDialog() {
		builder.setTitle("提示");
		builder.setMessage("当前帐号被其它终端登陆，这个设备将置为离线状态，如非本人操作请联系客服!");
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				finished = true;
				SFJApplication.getInstance().setLoginState(false);
				SFJApplication.getInstance().setUser(null);
				// Stopping and then starting ChatService makes it run again after the user has
				// been cleared.
				stopService(new Intent(getApplicationContext(),ChatService.class));
				startService(new Intent(getApplicationContext(),ChatService.class));
				SFJApplication.getInstance().backHome=true;
				if (!"MainActivity".equals(SFJApplication.getInstance().activityName)) {
					Intent intent=new Intent(ExitChatActivity.this,MainActivity.class);
					startActivity(intent);
				}
			}
		});
		mDialog = builder.create();
		mDialog.setCancelable(false);
		mDialog.show();
		// The dismiss listener is attached after show, which is in time because dismissal only
		// happens on a later user action.
		mDialog.setOnDismissListener(this);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The repeat-count check handles only the first key-down of a back press, not
		// auto-repeats.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			mDialog.dismiss();
			finished = true;
			SFJApplication.getInstance().setLoginState(false);
			SFJApplication.getInstance().setUser(null);
			EventBus.getDefault().post(new MessageEvent(MessageEvent.EventAction.BACK_HOME));
			stopService(new Intent(getApplicationContext(),ChatService.class));
			startService(new Intent(getApplicationContext(),ChatService.class));
			SFJApplication.getInstance().backHome=true;
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		// Without the finished flag set, a dismissal leaves the activity open.
		if (finished)
			finish();
	}
}
