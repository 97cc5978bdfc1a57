/*
 * Serializable reply to an album creation request; callers check result before reading SpecialID
 * or message, since only one of them is returned.
 */
package com.solvivo.home.model;

import java.io.Serializable;

/**
 * 创建专辑实体类
 */
public class CreateIdeabookResult implements Serializable {
	private static final long serialVersionUID = -5821637482826888813L;
	/** 执行结果， 100成功，101失败 **/
	public String result;
	/** 专辑ID（仅成功返回该字段） **/
	public String SpecialID;
	/** 消息描述（仅失败时返回该字段） **/
	public String message;
}
