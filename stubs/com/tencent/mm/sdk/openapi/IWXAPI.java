/*
 * Stand-in for the WeChat SDK's API (com.tencent.mm.sdk.openapi), a share service that cannot be had here.
 */
package com.tencent.mm.sdk.openapi;

public interface IWXAPI {
	boolean isWXAppInstalled();
}
