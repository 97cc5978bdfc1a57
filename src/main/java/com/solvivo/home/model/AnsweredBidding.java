/*
 * Serializable record of one dealer taking part in a bidding, with every value, including id,
 * name, contact, logo and city, held as a string.
 */
package com.solvivo.home.model;

import java.io.Serializable;

public class AnsweredBidding implements Serializable {
	private static final long serialVersionUID = -1275637482826888813L;
	/** 参与竞标的经销商id **/
	public String DealerID;
	/** 品牌名称 **/
	public String DealerName;
	/** 经销商联系人 **/
	public String LinkMan;
	/** 品牌LogoUrl **/
	public String Logo;
	/** 所在城市 **/
	public String City;
}
