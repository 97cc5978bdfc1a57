/*
 * An Observable whose notifyObservers marks itself changed first, so every call reaches the
 * registered observers.
 */
package com.solvivo.home.chat.manager;

import java.util.Observable;

/**
 * 聊天消息的被观察者：聊天服务收到消息后通知各个界面。
 */
public class ChatMessageManager extends Observable {

	@Override
	public void notifyObservers(Object data) {
		setChanged();
		super.notifyObservers(data);
	}
}
