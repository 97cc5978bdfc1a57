/*
 * Runs as a started Android service that polls every 10 seconds for a server push message and
 * shows it as a notification that opens MainActivity. The timer thread runs
 * SendSolvivoHomeMessageTask, which acts only when no task of the app is in front, on Tuesdays and
 * Saturdays, during the 9 o'clock hour in GMT+8. It records the day in lastPushDay and starts
 * GetPushMessageTask, whose background call fetches the reply and whose callback parses it and
 * posts the notification. lastPushDay is shared by the timer thread and that callback, and a null
 * reply clears it so a later tick in the same hour asks again.
 */
package com.solvivo.home.service;

import android.app.ActivityManager;
import android.app.KeyguardManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.IBinder;
import android.os.PowerManager;

import com.solvivo.home.activity.MainActivity;
import com.solvivo.home.manager.APPConfiguration;
import com.solvivo.home.model.QueryResult;
import com.solvivo.home.net.HttpApi;
import com.solvivo.home.net.XmlParserManager;
import com.solvivo.home.utils.StringUtils;
import com.norvevel.R;

import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 后台信息检测服务，延迟10s启动，每10s检测一次
 */
public class DynamicPushService extends Service {

	NotificationManager notifiManager;
	Notification dynamicNotifi;
	String pushMessage;
	Intent solvivoHomeIntent;
	/**
	 * Holds the result of the last isApplicationRunning scan between calls.
	 */
	boolean isAppRunning = false;
	/**
	 * One Timer thread runs every tick; onDestroy cancels it.
	 */
	Timer time;
	/**
	 * -1 means no request has been started today; otherwise it holds the getDayKey value of the
	 * day the last request started.
	 */
	int lastPushDay = -1;
	
	@Override
	public IBinder onBind(Intent intent) {
		// Returning null means clients cannot bind, so the service only runs when started.
		return null;
	}

	@Override
	public void onCreate() {
		notifiManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		// Reused as the target of every notification's PendingIntent.
		solvivoHomeIntent = new Intent(this,MainActivity.class);
		time = new Timer();
		SendSolvivoHomeMessageTask sendSolvivoHomeMessageTask = new SendSolvivoHomeMessageTask();
		// First run 10 s after creation, then every 10 s until the service is destroyed. During a
		// matching hour, a request is started once a day, and again after a failed one.
		time.schedule(sendSolvivoHomeMessageTask, 10000, 10000);
		super.onCreate();
	}
	@Override  
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
	}
	
	@Override
	public void onDestroy() {
		// Stops further ticks only; a GetPushMessageTask already running still completes and may
		// still post.
		time.cancel();
		super.onDestroy();
	}

	/**
	 * 获取当前日期是星期几（东八区）<br>
	 * <b>星期日为1，星期六为7</b>
	 * 
	 * @return 当前日期是星期几
	 */
	private String getDayWeek() {
		Calendar c = Calendar.getInstance();
		c.setTimeZone(TimeZone.getTimeZone("GMT+8:00"));
		// Returned as text so the timer task can compare it with "3" (Tuesday) and "7" (Saturday).
		return String.valueOf(c.get(Calendar.DAY_OF_WEEK));
	}
	/**
	 * 获取当前的小时数（24小时制）
	 * @return
	 */
	private int getCurrentHour() {
		// Uses GMT+8, the same zone that getDayWeek applies.
		Calendar c = Calendar.getInstance();
		c.setTimeZone(TimeZone.getTimeZone("GMT+8:00"));
		return c.get(Calendar.HOUR_OF_DAY);
	}
	/**
	 * Encodes one number per calendar day in GMT+8; day of year is at most 366, so day 45 of year
	 * Y gives Y*1000+45 and never collides with another day.
	 */
	private int getDayKey() {
		Calendar c = Calendar.getInstance(TimeZone.getTimeZone("GMT+8:00"));
		return c.get(Calendar.YEAR) * 1000 + c.get(Calendar.DAY_OF_YEAR);
	}
	public void notice(Notification not) {
		// The screen wake runs on its own thread, so this returns at once.
		wakeLock();
		// Plain assignment replaces any flags set earlier: the notification clears itself when
		// tapped and uses the default sound, vibration and lights.
		not.flags = Notification.FLAG_AUTO_CANCEL;
		not.defaults = Notification.DEFAULT_ALL;
	}
	
	/**
	 * 发送Notification消息推送
	 * @param message 消息内容
	 * @param title 消息标题
	 */
	public void sendPushMessage(String message,String title) {
		dynamicNotifi = new Notification(R.drawable.logo_icon, message,
				System.currentTimeMillis());
		notice(dynamicNotifi);
		// Request code 100 with FLAG_UPDATE_CURRENT reuses one PendingIntent and updates it in
		// place.
		PendingIntent pushPending = PendingIntent.getActivity(this, 100,
				solvivoHomeIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		dynamicNotifi.setLatestEventInfo(this, title, message, pushPending);
		// A fixed id of 100 means each new push replaces the one still showing.
		notifiManager.notify(100, dynamicNotifi);
	}
	/**
	 * 点亮屏幕
	 */
	private void wakeLock() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					// Wakes the screen only when the keyguard is showing; on an unlocked device no
					// lock is taken, isHeld is false and release is skipped.
					KeyguardManager m = (KeyguardManager) (DynamicPushService.this
							.getSystemService(Context.KEYGUARD_SERVICE));
					PowerManager mPowerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
					PowerManager.WakeLock mWakeLock = mPowerManager.newWakeLock(
							PowerManager.SCREEN_BRIGHT_WAKE_LOCK
									| PowerManager.ACQUIRE_CAUSES_WAKEUP,
							"solvivo"); // 其中的参数是设置wakelock的tag名字
					boolean memory = m.inKeyguardRestrictedInputMode();
					if (memory) {
						// Not reference-counted, so the single release below frees it.
						mWakeLock.setReferenceCounted(false);
						mWakeLock.acquire();
					}
					try {
						// Keeps the screen lit for about 2 seconds before letting it go.
						Thread.sleep(2000);
					} catch (Exception e) {

					}

					if ((null != mWakeLock) && mWakeLock.isHeld()) {
						mWakeLock.release();
					}
				} catch (Exception ex) {
				}
			}
		}).start();

	}

	private class SendSolvivoHomeMessageTask extends TimerTask {
		@Override
		public void run() {
			// Nothing is done while the app's own task is running.
			if(isApplicationRunning()){
			}
			else {
				String dayWeek = getDayWeek();
				if("3".equals(dayWeek) || "7".equals(dayWeek)){
					int currentHour = getCurrentHour();
					if(9 == currentHour){
						int today = getDayKey();
						// At 10-second ticks the 9 o'clock hour holds about 360 ticks; this check
						// starts at most one request per day unless a failure clears lastPushDay.
						if (today != lastPushDay) {
							// Set before the request starts, so ticks that arrive while it is in
							// flight do not start a second one.
							lastPushDay = today;
							new GetPushMessageTask().execute();
						}
					}
				}
			}
		}
	}

	public String getForemostActivity() {
		ActivityManager am = (ActivityManager) getApplicationContext()
				.getSystemService(Service.ACTIVITY_SERVICE);
		// Expects at least one running task; get(0) throws on an empty list.
		ComponentName cn = am.getRunningTasks(2).get(0).topActivity;
		return cn.getClassName();
	}

	/**
	 * Any network exception yields null, and onPostExecute then lets the next tick try again.
	 */
	public class GetPushMessageTask extends AsyncTask<Void, Void, String> {
		
		@Override
		protected String doInBackground(Void... params) {
			Map<String, String> paramsMap = new HashMap<String, String>();
			// The only request parameter is the configured message name; HttpApi.getString returns
			// the reply text.
			paramsMap.put("messagename", APPConfiguration.Network.ActionCommand.TUISONGCLIENT_ANDROID);
			String result = null;
			try {
				result = HttpApi.getString(paramsMap);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			if (result == null) {
				// Only a null reply reopens the day; a reply that fails to parse or lacks result
				// "1" still counts as today's push.
				lastPushDay = -1;
			}
			if (result != null) {
				try {
					QueryResult qr = XmlParserManager.getBean(result,QueryResult.class);
					// Posts only when the parsed result is "1" and a non-empty message is present;
					// parse errors are swallowed.
					if (qr != null && !StringUtils.isNullOrEmpty(qr.result)&& "1".equals(qr.result) && !StringUtils.isNullOrEmpty(qr.message)) {
						DynamicPushService.this.sendPushMessage(qr.message,"房天下家居");
					}
				} catch (Exception e) {
				}
			}
			super.onPostExecute(result);
		}
	}
	
	private boolean isApplicationRunning(){
	      ActivityManager am = (ActivityManager)getSystemService(ACTIVITY_SERVICE);  
	      List<ActivityManager.RunningTaskInfo> list = am.getRunningTasks(100);  
	      for (ActivityManager.RunningTaskInfo info : list) {
	    	  // The app counts as running only when one task both starts and currently shows an
	    	  // activity of package "com.norvevel". An empty task list returns the field's
	    	  // previous value.
	    	  if (info.topActivity.getPackageName().equals("com.norvevel")&&info.baseActivity.getPackageName().equals("com.norvevel")) {
	    		  isAppRunning = true;
	    		  break;
	    	}else {
	    		isAppRunning =  false;
	    	}
	      }
	      return isAppRunning;
	}
}
