/*
 * Paged query result; XmlParserManager.getQueryResult fills the String fields from leaf elements
 * outside the items and adds one entry to list per item.
 */
package com.solvivo.home.model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 分页查询结果：列表外的计数、结果标签，加上条目列表。
 */
public class QueryResult<T> implements Serializable {

	private static final long serialVersionUID = 1L;

	public String count;
	public String Count;
	public String totalCount;
	public String TotalCount;
	public String result;
	public String message;

	private ArrayList<T> list = new ArrayList<T>();

	/**
	 * 条目列表，不会为 null。
	 */
	public ArrayList<T> getList() {
		return list;
	}
}
