/*
 * Serializable holder of a single TotalCount string, with no behaviour.
 */
package com.solvivo.home.model;

import java.io.Serializable;

//在底部的竞标列表中，有多少人申请(判断是不是快速竞标)model
public class NumberOfApplicationInBidding implements Serializable{

	private static final long serialVersionUID = -5386928304973925399L;
	public String TotalCount;
}
