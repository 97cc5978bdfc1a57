/*
 * Serializable description of a residential community used in bidding, with name, city, address,
 * purpose, district, developer and code all stored as strings.
 */
package com.solvivo.home.model;

import java.io.Serializable;

public class CommunityInBidding implements Serializable {
	private static final long serialVersionUID = -5386928304973925398L;
	/** 小区名称 **/
	public String title;
	/** 城市 **/
	public String city;
	/** 地址 **/
	public String address;
	/** 用途 **/
	public String purpose;
	public String roundstation;
	/** District **/
	public String district;
	/** 开发商 */
	public String developer;
	/** NewCode **/
	public String newCode;
}
