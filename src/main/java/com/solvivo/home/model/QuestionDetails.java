/*
 * Serializable question detail record holding the question's strings, a message, a picture id and
 * a list of Answer objects. Serializing it also serializes each Answer in the list, so every
 * element must itself be serializable.
 */
package com.solvivo.home.model;

import java.io.Serializable;
import java.util.List;

//问题详情 model
public class QuestionDetails implements Serializable {

	private static final long serialVersionUID = -1275637482826888813L;
	public String Qid;
	public String CreateUserId;
	public String CreateUserName;
	public String CreateUserLogoUrl;
	public String QTitle;
	public String QPics;
	public String CreateTime;
	public String QContent;
	public String CreateSource;
	public String CreateIp;
	public String IsDel;
	public List<Answer> answers;
	public String Msg;
	public String PicId;
}
