/*
 * Serializable brand or dealer record; the score is a string like every other field, so it must be
 * parsed before it can be compared.
 */
package com.solvivo.home.model;

import java.io.Serializable;

/**
 * 品牌实体类
 */
public class Dealer implements Serializable {
	private static final long serialVersionUID = -1275637482826888813L;
	/** 品牌名称 **/
	public String DealerName;
	/** 品牌ID **/
	public String DealerID;
	/** 经销商评分 **/
	public String Score;
	/** 品牌LogoUrl **/
	public String Logo;
	/** 搜房名称 **/
	public String SolvivoName;
	/** 联系人名称*/
	public String RealName;
	/** 联系人 */
	public String LinkMan;
}
