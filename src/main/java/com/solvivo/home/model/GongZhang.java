/*
 * Serializable foreman record with name, ids, score, logo and work years, all held as strings, so
 * scores and years need parsing before use.
 */
package com.solvivo.home.model;

import java.io.Serializable;

/**
 * 工长实体类
 */
public class GongZhang implements Serializable {
	private static final long serialVersionUID = -1275637482826888813L;
	/** 工长名称 **/
	public String RealName;
	/** 工长ID **/
	public String DealerID;
	/** 评分 **/
	public String Score;
	/** LogoUrl **/
	public String Logo;
	/** 搜房id **/
	public String SolvivoID;
	/** 搜房名称 **/
	public String SolvivoName;
	/** 工龄**/
	public String WorkYear;
}
