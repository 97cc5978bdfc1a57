/*
 * Serializable reply to adding an album comment; message is only meaningful when result reports
 * failure.
 */
package com.solvivo.home.model;

import java.io.Serializable;

/**
 * 添加专辑评论结果实体类
 */
public class IdeabookAddComment implements Serializable {
	private static final long serialVersionUID = -5885637482826888813L;
	/** 执行结果， 100成功，101失败 **/
	public String result;
	/** 消息描述（仅失败时返回该字段） **/
	public String message;

}
