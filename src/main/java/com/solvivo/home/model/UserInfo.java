/*
 * Serializable record of a user: profile and contact details, binding and membership flags, login
 * and validation cookie values, and result and message texts. It has no behaviour; all fields are
 * public strings that other code sets and reads directly.
 */
package com.solvivo.home.model;

import java.io.Serializable;

public class UserInfo implements Serializable {
	/**
	 * Serialization checks this value, so changing it stops earlier serialized instances from
	 * loading.
	 */
	private static final long serialVersionUID = -5875637482826888813L;
	public String IsSend;
	public String UserImageUrl;
	public String city;
	public String cookie_mobile_loginid;
	public String cookie_mobile_loginname;
	public String cookie_mobile_loginpwd;
	public String cookie_mobile_validation;
	public String cookie_new_isvalid;
	public String cookie_new_loginpwd;
	public String cookie_new_validation;
	public String cookie_passport_isvalid;
	public String cookie_passport_password;
	public String cookie_passport_validation;
	public String email;
	public String isemailvalid;
	public String islimited;
	public String ismobilevalid;
	public String isvalid;
	public String mobilephone;
	public String registerdate;
	public String sinabind;
	public String username;
	public String userphone;
	public String usertype;
	public String qqbind;
	public String cid;
	public String userid;
	public String message;
	public String interfacename;
	public String usercity;
	public String iscarduser;//是否是会员
	public String cardcode;//会员卡号
	public String isvalidtip;
	public String password_simple;
	public String return_result;
	public String error_reason;
	public String realname;
	/**
	 * Separate from message above: Java field names are case-sensitive, so both fields exist and
	 * are filled independently.
	 */
	public String Message;
	public String Result;

}
