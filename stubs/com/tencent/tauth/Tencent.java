/*
 * Stand-in for the QQ SDK (com.tencent.tauth), a share service that cannot be had here. QQ is not
 * installed on this host: shareToQQ reports an error to its listener.
 */
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

public class Tencent {
	private final String appId;
	private IUiListener listener;

	private Tencent(String appId) {
		this.appId = appId;
	}

	public static Tencent createInstance(String appId, Context context) {
		return new Tencent(appId);
	}

	public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
		this.listener = listener;
		listener.onError(new UiError(-1, "QQ is not installed (app " + appId + ")"));
	}

	public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
		return listener != null;
	}
}
