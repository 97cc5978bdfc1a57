package com.solvivo.home.model;

/**
 * 回答详情实体类
 */
public class Answer {
	/**
	 * Every field is a plain string as received. Ids and CreateTime are not parsed here.
	 */
	private static final long serialVersionUID = -1275637482826888813L;
	/** 回答的id **/
	public String AID;
	/** 问题id **/
	public String QID;
	/** 回答内容 **/
	public String AContent;
	/** 回答时间 **/
	public String CreateTime;
	/** 回答人 **/
	public String CreateUserId;
	/** 回答人名字 **/
	public String CreateUserName;
	/** 回答人头像url **/
	public String CreateUserLogoUrl;
	/** 回答创建源 **/
	public String CreateSource;
	/** IP **/
	public String CreateIP;
	/** 图片 **/
	public String APics;
}
