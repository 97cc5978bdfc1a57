/*
 * Stand-in for the QQ SDK's error (com.tencent.tauth), a share service that cannot be had here.
 */
package com.tencent.tauth;

public class UiError {
	public int errorCode;
	public String errorMessage;

	public UiError(int errorCode, String errorMessage) {
		this.errorCode = errorCode;
		this.errorMessage = errorMessage;
	}
}
