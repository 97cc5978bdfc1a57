package com.solvivo.home.model;

import java.io.Serializable;

/**
 * 设计师详情实体类
 */
public class DesignerInfoDetail implements Serializable {
	/**
	 * Lowercase counterpart of DesignerInfo. Fields with the same meaning differ in name, e.g.
	 * soufunid vs SolvivoID, so values cannot be copied across by name.
	 */
	private static final long serialVersionUID = -1185637482826888813L;
	/** 搜房id **/
	public String soufunid;
	/** 搜房name **/
	public String soufunname;
	/** 城市名称 **/
	public String cityname;
	/** 值多少钱 **/
	public String price;
	/** 评价分数 **/
	public String pjscore;
	/** 等级 **/
	public String levelname;
	/** 评论数量 **/
	public String commentnum;
	/** 星级数量 **/
	public String starnum;
	/** 公司名称 **/
	public String companyname;
	/** 设计师头像 **/
	public String memlogo;
	/** 设计师名称 **/
	public String desigername;
	/** 设计经验 **/
	public String desigexperience;
	/** 电话 **/
	public String mobile;
	/** ex电话 **/
	public String exttel;
	/** 户型 **/
	public String area;
	/** 代表作 **/
	public String repworks;
	/** 地址 **/
	public String address;
	/** 设计师风格 **/
	public String style;
	/** 服务类型 **/
	public String servicetypename;
	
}
