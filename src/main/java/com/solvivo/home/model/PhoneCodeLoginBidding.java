/*
 * Serializable record of a login reply: result, validity and limit flags, user id, name, phone,
 * email and error reason, all kept as strings.
 */
package com.solvivo.home.model;

import java.io.Serializable;

//登录相关的一系列返回参数 model
public class PhoneCodeLoginBidding implements Serializable{

	private static final long serialVersionUID = -5386928304973925398L;
	public String return_result;
	public String interfacename;
	public String islimited;
	public String isvalid;
	public String isvalidtip;
	public String userid;
	public String username;
	public String mobilephone;
	public String email;
	public String isemailvalid;
	public String ismobilevalid;
	public String error_reason;
}
