/*
 * Serializable pair of strings, root and args, with no behaviour.
 */
package com.solvivo.home.model;

import java.io.Serializable;

//验证码状态 model
public class PhoneCodeStatus implements Serializable{

	private static final long serialVersionUID = -5386928304973925399L;
	public String root;
	public String args;
}
