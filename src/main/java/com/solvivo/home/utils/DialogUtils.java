/*
 * Create a Dialog, show it at once and return it so the caller can dismiss it; the second form
 * shows the message in a TextView as its only content.
 */
package com.solvivo.home.utils;

import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

public class DialogUtils {
	
	public static Dialog showProcessDialog(Context context){
		Dialog customDialog = new Dialog(context);
		customDialog.show();
		return customDialog;
	}
	
	public static Dialog showProcessDialog(Context context,String message){
		Dialog customDialog = new Dialog(context);
		TextView messageView = new TextView(context);
		messageView.setText(message);
		customDialog.setContentView(messageView);
		customDialog.show();
		return customDialog;
	}
}
