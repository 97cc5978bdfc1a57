/*
 * Receives UserInfo events and makes each non-null one the application's current user.
 */
package com.solvivo.home.manager;

import com.solvivo.home.SFJApplication;
import com.solvivo.home.model.UserInfo;

/**
 * 事件总线接收类，用于接收UserInfo事件并保存当前用户
 */
public class UserObserver {
	public void onEvent(UserInfo user){
		if(user!=null){
			SFJApplication.getInstance().setUser(user);
		}
	}
}
