/*
 * Checks the server for a new client version and reports the result to the handler passed in.
 * checkForUpDate records whether the check is automatic, then starts a thread that waits 500 ms
 * and launches UpdateTask. The task fetches an Upgrade and on completion sends it as msg.obj, with
 * a code chosen from mIsAutoUpdate. Because that flag is a shared field, a later call made before
 * completion changes the code for an earlier check.
 */
package com.solvivo.home.manager;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import com.solvivo.home.model.Upgrade;
import com.solvivo.home.net.HttpApi;

import java.util.HashMap;
import java.util.Map;

public class UpdateManager implements Runnable {

	private Handler mFilterHandler;
	private Context mContext;
	/** 是否自动更新 **/
	private Boolean mIsAutoUpdate;
	protected static final String TAG = "UpdateManager";

	public UpdateManager(Handler filterHandler, Context context) {
		mFilterHandler = filterHandler;
		mContext = context;
	}

	public void checkForUpDate() {
		checkForUpDate(true);
	}

	/**
	 * 检查是否需要更新版本
	 */
	public void checkForUpDate(boolean auto) {
		mIsAutoUpdate = auto;
		Thread thread = new Thread(this);
		thread.start();
	}

	@Override
	public void run() {
		try {
			synchronized (mIsAutoUpdate) {
				Thread.sleep(500);// 延迟0.5s
				UpdateTask updateTask = new UpdateTask();
				updateTask.execute();
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	protected class UpdateTask extends AsyncTask<Void, Void, Upgrade> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Upgrade doInBackground(Void... param) {
			Map<String, String> params = new HashMap<String, String>();
			params.put("messagename", APPConfiguration.Network.ActionCommand.NEWCLIENTUPDATE);
			try {
				// Network or parse failures yield null, so no message is sent.
				return HttpApi.getBeanByPullXml(params, Upgrade.class);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Upgrade result) {
			super.onPostExecute(result);
			try {
				if (result != null) {
					Upgrade model = result;
					if (model != null) {
						Message msg = new Message();
						if (mIsAutoUpdate) {
							msg.what = AppSetting.CODE_AUTO_UPDATE;
						} else {
							msg.what = AppSetting.CODE_MANUAL_UPDATE;
						}
						// A reply with code 100 and isupdate 1 replaces both the auto and manual
						// codes with the forced-update code.
						if (model.code.equals("100")&&"1".equals(model.isupdate)) {
							msg.what = AppSetting.CODE_FORCE_UPDATE;
						}
						msg.obj = model;
						mFilterHandler.sendMessage(msg);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

}
