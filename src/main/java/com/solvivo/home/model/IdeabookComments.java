/*
 * Serializable album comment entry with author details, text, time and picture URL, all kept as
 * strings exactly as received.
 */
package com.solvivo.home.model;

import java.io.Serializable;

/**
 * 获取专辑评论实体类
 */
public class IdeabookComments implements Serializable {
	private static final long serialVersionUID = -5865637482826888813L;
	/** 作者logo **/
	public String logo;
	/** 作者名字 **/
	public String username;
	/** 评论内容 **/
	public String ccontent;
	/** 评论时间 **/
	public String createtime;
	/** 作者id **/
	public String soufunid;
	/**图片地址*/
	public String picurl;
}
