/*
 * Serializable reply to publishing an album; callers check result first, because SpecialID and
 * message are each returned for only one outcome.
 */
package com.solvivo.home.model;

import java.io.Serializable;

/**
 * 发布专辑实体类
 */
public class IdeabookResult implements Serializable {
	private static final long serialVersionUID = -5386928304973925399L;
	/** 执行结果（100：操作成功，101：操作失败） **/
	public String result;
	/** 消息描述（仅操作失败时会返回该字段） **/
	public String message;
	/** 专辑id（仅操作成功时会返回该字段） **/
	public String SpecialID;

}
