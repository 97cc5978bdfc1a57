/*
 * Treats any broadcast it receives as a chance to revive the chat service. When
 * Tools.isServiceRunning reports ChatService is not running, it starts it again with an explicit
 * intent.
 */
package com.solvivo.home.chat.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.solvivo.home.chat.manager.tools.Tools;

import java.text.SimpleDateFormat;
import java.util.Date;

public class ScreenGuardReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		Date date = new Date();
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		String strDate = format.format(date);
		if(!Tools.isServiceRunning(context)) {
			Intent startServiceIntent = new Intent(context, ChatService.class);
			context.startService(startServiceIntent);
		}
	}

}
