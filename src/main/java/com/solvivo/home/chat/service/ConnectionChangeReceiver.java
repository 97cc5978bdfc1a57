/*
 * Keeps ChatService in step with connectivity broadcasts. It stores in the shared flag
 * Apn.is3gOrWifiNetTyp whether the active network counts as fast. When a network is available and
 * Tools.isServiceRunning reports the service is not running, it starts ChatService. Otherwise it
 * clears ChatService.isConnect and stops the service.
 */
package com.solvivo.home.chat.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.solvivo.home.chat.manager.tools.Tools;
import com.solvivo.home.net.Apn;
import com.solvivo.home.utils.UtilsLog;

public class ConnectionChangeReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		ConnectivityManager connectivityManager = (ConnectivityManager)context.getSystemService(
				Context.CONNECTIVITY_SERVICE);
		if (connectivityManager != null) {
			NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();

			UtilsLog.e("chat", "ConnectionChangeReceiver~~~~~~~~~~~收到网络变化广播~~~~~~");
			UtilsLog.e("chatdev", "ConnectionChangeReceiver~~~~~~~~~~~收到网络变化广播~~~~~~");
			// With no active network the fast flag is forced false, so readers of
			// Apn.is3gOrWifiNetTyp never keep the value from the previous network.
			if(activeNetworkInfo!=null){
				Apn.is3gOrWifiNetTyp = Apn.isConnectionFast(activeNetworkInfo.getType(),
					activeNetworkInfo.getSubtype());
			}else{
				Apn.is3gOrWifiNetTyp = false;
			}
			if (activeNetworkInfo != null && activeNetworkInfo.isAvailable()) {
				String name = activeNetworkInfo.getTypeName();

				// Starting only when the check says not running avoids sending a new start to a
				// running service on every repeated broadcast.
				if (!Tools.isServiceRunning(context.getApplicationContext())) {
					UtilsLog.e("chat", "ConnectionChangeReceiver网络发生变化~~~~~~~~~~~~~~~~~启动聊天服务~~~~~~~~~~~~~~~" + name);
					// 如果服务未启动，则启动对消息的监听
					Intent serviceIntent = new Intent(context, ChatService.class);
					context.startService(serviceIntent);
				}
			} else {
				UtilsLog.e("chat", "ConnectionChangeReceiver断网，准备关闭聊天服务");
				// The flag is cleared before stopService so code reading ChatService.isConnect
				// sees the disconnect even before the service has shut down.
				ChatService.isConnect = false;
				Intent serviceIntent = new Intent(context, ChatService.class);
				context.stopService(serviceIntent);
			}
		}
	}
}
