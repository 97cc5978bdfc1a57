/*
 * Stand-in for the WeChat SDK's factory (com.tencent.mm.sdk.openapi), a share service that cannot
 * be had here. WeChat is not installed on this host.
 */
package com.tencent.mm.sdk.openapi;

import android.content.Context;

public class WXAPIFactory {
	public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
		return new IWXAPI() {
			public boolean isWXAppInstalled() {
				return false;
			}
		};
	}
}
