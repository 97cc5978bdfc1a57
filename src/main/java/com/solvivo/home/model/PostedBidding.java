/*
 * Serializable record of a posted bidding task: task and estate ids, estate name, city, reply
 * count and creation time, as strings.
 */
package com.solvivo.home.model;

import java.io.Serializable;

//已发布的竞标单model
public class PostedBidding implements Serializable{

	private static final long serialVersionUID = -1275637482826888813L;
	public String TaskID;
	public String EstateID;
	public String EstateName;
	public String City;
	public String ReplyNum;
	public String CreateTime;

}
