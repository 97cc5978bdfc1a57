/*
 * Serializable holder of public string fields describing a user account and a request outcome:
 * result and message texts, login and validation cookie values, contact details and account flags.
 * It has no behaviour, so other code sets and reads every field directly.
 */
package com.solvivo.home.model;

import java.io.Serializable;

public class ReleaseBiddingData implements Serializable{
	/**
	 * Serialization checks this value, so changing it stops earlier serialized instances from
	 * loading.
	 */
	private static final long serialVersionUID = -5386928304973925399L;

	public String Message;
	public String Result;
	public String SolvivoID;
	public String SolvivoName;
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
	public String error_reason;
	public String isemailvalid;
	public String islimited;
	public String ismobilevalid;
	public String isvalid;
	public String isvalidtip;
	public String mobilephone;
	public String new_soufuncard;
	public String password_simple;
	public String registerdate;
	public String return_result;
	public String sfut_cookie;
	public String userid;
	public String username;
	public String usertyp;
}
