/*
 * Serializable designer profile as delivered by the server. Every field is a string, including
 * numeric ones such as the price range, score and comment count, so callers must parse them before
 * comparing or calculating.
 */
package com.solvivo.home.model;

import java.io.Serializable;

/**
 * 设计师详情实体类
 */
public class DesignerInfo implements Serializable {
	/**
	 * A fixed version id keeps previously serialized instances readable as long as the field
	 * layout stays compatible.
	 */
	private static final long serialVersionUID = -1185637482826888813L;
	/** 设计师用户名 **/
	public String SolvivoName;
	/** 搜房用户id **/
	public String SolvivoID;
	/** 设计师城市id **/
	public String CityID;
	/** 设计师城市名称*/
	public String CityName;
	/** 设计师姓名 **/
	public String RealName;
	/** 设计师公司 **/
	public String CompanyName;
	/** 设计师经验 **/
	public String DesigExperience;
	/** 设计师风格 **/
	public String Style;
	/** 设计师价格 **/
	public String price;
	/** 设计师代表作 **/
	public String repworks;
	/** 设计师级别 **/
	public String levelname;
	/** 设计师分数 **/
	public String pjscore;
	/** 设计师头像url **/
	public String memlogo;
	/** 设计师描述 **/
	public String desigername;
	/** 设计师电话 **/
	public String Mobile;
	/** 更多里面的分机电话 **/
	public String ExtTel;
	/** 设计师最高报价范围 **/
	public String PriceMax;
	/** 设计师最低报价范围 **/
	public String PriceMin;
	/** 达人评论条数**/
	public String CommentNum;
	public String CasePicNum;
	public String Start;
	public String MemberLogo;
	public String area;
	public String ServiceTypeName;
	/** 设计师地址 **/
	public String address;
	public String starnum;
	
}
