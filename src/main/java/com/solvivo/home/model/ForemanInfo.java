package com.solvivo.home.model;

import java.io.Serializable;

/**
 * 工长详情
 */
public class ForemanInfo implements Serializable {
	/**
	 * Every field is a string, including Star, WorkAge and IsOnline. Parse them before numeric or
	 * boolean use, and compare them as strings otherwise.
	 */
	private static final long serialVersionUID = -1185637482826888813L;
	/** 工长名字 */
	public String Name;
	/**工长头像*/
	public String MemberLogo;
	/** 搜房id */
	public String Soufunid;
	/** 搜房用户名 */
	public String Soufunname;
	/** 工龄 */
	public String WorkAge;
	/** 工长城市 */
	public String City;
	/** 工长口碑 */
	public String Koubei;
	/** 工长客户评分 */
	public String Star;
	/** 点评数量 */
	public String Message;
	/** 400电话 */
	public String App400;
	/** 代表作品容器 */
	public String RepresentativeWorks;
	/** 工长在线Wap地址 */
	public String Wap400;
	/** 是否在线 */
	public String IsOnline;
	/** 资质 */
	public String Qualification;
	/** 施工经验 */
	public String WorkExperience;
	/** 工艺擅长 */
	public String Ability;
	/** 施工队伍 */
	public String Team;
	public String Resut;

}
