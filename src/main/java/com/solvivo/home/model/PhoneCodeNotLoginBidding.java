/*
 * Holds the same twelve string fields as PhoneCodeLoginBidding but as a distinct type, so moving
 * values between the two needs a field-by-field copy.
 */
package com.solvivo.home.model;

import java.io.Serializable;

//【未】登陆时，用手机号拿到的用户信息 model
public class PhoneCodeNotLoginBidding implements Serializable{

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
