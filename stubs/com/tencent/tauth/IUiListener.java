/*
 * Stand-in for the QQ SDK's result listener (com.tencent.tauth), a share service that cannot be had here.
 */
package com.tencent.tauth;

public interface IUiListener {
	void onComplete(Object response);

	void onError(UiError error);

	void onCancel();
}
