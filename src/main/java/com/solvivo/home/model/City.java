/*
 * Serializable city option for bidding, pairing a string id with its display name.
 */
package com.solvivo.home.model;

import java.io.Serializable;

/**
 * 竞标<br/>
 * 选择所示的城市实体
 */
public class City implements Serializable {
	private static final long serialVersionUID = -5885637482826888813L;
	/** 城市id **/
	public String CityID;
	/** 城市名称 **/
	public String CityName;
}
