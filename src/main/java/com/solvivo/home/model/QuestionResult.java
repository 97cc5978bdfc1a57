/*
 * Serializable reply to posting a question, holding question id, message, picture id and picture
 * type strings.
 */
package com.solvivo.home.model;

import java.io.Serializable;

//提问的  返回結果
public class QuestionResult implements Serializable {

	private static final long serialVersionUID = -5386928304973925399L;
	public String qid;
	public String msg;
	public String picid;
	public String pictype;
}
