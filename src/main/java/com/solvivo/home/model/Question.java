/*
 * Serializable question summary: id, title, pictures, content, answer count, creation time,
 * source, IP, and creator id, name and logo URL, all as strings.
 */
package com.solvivo.home.model;

import java.io.Serializable;

//问题 model
public class Question implements Serializable {

	private static final long serialVersionUID = -1275637482826888813L;
	public String AnswerCount;
	public String Qid;
	public String QTitle;
	public String QPics;
	public String CreateTime;
	public String QContent;
	public String CreateSource;
	public String CreateIP;
	public String CreateUserId;
	public String CreateUserName;
	public String CreateUserLogoUrl;

}
