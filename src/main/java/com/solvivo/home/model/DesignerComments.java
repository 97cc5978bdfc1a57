/*
 * Serializable designer comment with author name, author id, text and a star count held as a
 * string.
 */
package com.solvivo.home.model;

import java.io.Serializable;

/**
 * 设计师评论实体类
 */
public class DesignerComments implements Serializable {
	private static final long serialVersionUID = -5185637482826888813L;
	/** 作者 **/
	public String soufunname;
	/** 内容 **/
	public String content;
	/** 星级数 **/
	public String starnum;
	/** 搜房id **/
	public String soufunid;
}
