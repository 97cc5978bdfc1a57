/*
 * Serializable reply to an answer submission, holding answer id, message and question id strings.
 */
package com.solvivo.home.model;

import java.io.Serializable;

//回答的  返回結果
public class QAnswerResult implements Serializable{

	private static final long serialVersionUID = -5386928304973925399L;
	public String Aid;
	public String Msg;
	public String QID;
}
