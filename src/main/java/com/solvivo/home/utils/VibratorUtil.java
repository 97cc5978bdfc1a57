/*
 * Vibrates the device once for the given milliseconds through the system vibrator service; the app
 * needs the VIBRATE permission.
 */
package com.solvivo.home.utils;

import android.app.Activity;
import android.app.Service;
import android.os.Vibrator;

public class VibratorUtil {

	public static void Vibrate(Activity activity, long milliseconds) {
		Vibrator vib = (Vibrator) activity.getSystemService(Service.VIBRATOR_SERVICE);
		vib.vibrate(milliseconds);
	}
}
