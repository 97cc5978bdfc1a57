package com.solvivo.home.model;

import java.io.Serializable;

/**
 * 专辑列表实体类
 */
public class Ideabooks implements Serializable {
	/**
	 * Capitalised and lowercase pairs such as SpecialID and specialid are separate fields. Setting
	 * one leaves the other null, so read the one that was filled.
	 */
	private static final long serialVersionUID = -1885637482826888813L;
	/** 该条类别的uniqueId **/
	public String ID;
	/** 专辑ID **/
	public String SpecialID;
	/** 专辑名称 **/
	public String SpecialName;
	/** 专辑ID **/
	public String specialid;
	/** 专辑名称 **/
	public String specialname;
	/** 该专辑列表的图片url(数组类型，一般就一个元素) **/
	public String picurl;
	/** 图片数量 **/
	public String picnum;
	/** 搜房id **/
	public String soufunid;
	/** 搜房名字 **/
	public String soufunname;
	/** 头像 **/
	public String memlogo;
	/** 评论数量 **/
	public String commentnum;
	/** 时间轴显示时使用以几月几日显示 **/
	public String CreateTime;
	/** 创建时间 用于时间轴中间显示 **/
	public String count;
	/** 创建时间 **/
	public String createtime;
	/** 设计师自己个人中心专辑用来排序 **/
	public String orderid;
	/** 用于时间轴中间显示用时如：用时7天 **/
	public String timeUsed;
	/*** 搜房ID* */
	public String SolvivoID;
	/*** 搜房名称* */
	public String SolvivoName;
	/*** 设计师头像* */
	public String MemLogo;
}
