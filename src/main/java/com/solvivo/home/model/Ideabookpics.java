package com.solvivo.home.model;

import java.io.Serializable;

/**
 * 专辑实体类
 */
public class Ideabookpics implements Serializable {
	/**
	 * Holds picture fields and poster fields in one object. IsDesigner is the string "1" or "0",
	 * so compare it to "1" rather than parsing it. Counts and scores are strings too.
	 */
	private static final long serialVersionUID = -5885637482826888813L;
	/** id **/
	public String id;
	/** 图片url **/
	public String PicUrl;
	/** 说明 **/
	public String description;
	/** 设计人 **/
	public String desigerName;
	/*** 收藏数** */
	public String FavariteNum;
	/** 创建时间 **/
	public String CreateTime;
	/** 分享Url **/
	public String ShareUrl;


	/** 团队名称 **/
	public String companyname;
	/** 在线状态 **/
	public String isonline;
	/** 评分 **/
	public String pjScore;
	/** 搜房ID **/
	public String SolvivoID;
	/** 设计师名称 **/
	public String SolvivoName;
	/** 会员头像 **/
	public String MemberLogo;
	/** 图片类型 **/
	public String Type;
	/** 图片评论 **/
	public String CContent;
	/** 期刊内容 **/
	public String PContent;
	/** 注册名称 **/
	public String UserName;
	/** 真实姓名 **/
	public String RealName;
	/** 头像url **/
	public String Logo;
	/** 设计师分机号 **/
	public String ExtTel;
	/** 是否是设计师，1：是，0：否 **/
	public String IsDesigner;
}
