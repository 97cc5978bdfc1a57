/*
 * Serializable case picture record; the favourite count is kept as a string like every other
 * field, so callers parse it before doing arithmetic.
 */
package com.solvivo.home.model;

import java.io.Serializable;

/**
 * 案例图片实体类
 */
public class CasesPicture implements Serializable {
	private static final long serialVersionUID = -5821637482826888813L;
	/** 图片id **/
	public String PicID;
	/** 图片url **/
	public String PicUrl;
	/** 图片描述**/
	public String Description;
	/** 设计师名字**/
	public String DesigerName;
	/** 收藏数 **/
	public String FavariteNumApp;
	/**分享Url*/
	public String ShareUrl;
}
