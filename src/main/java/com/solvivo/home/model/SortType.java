/*
 * Sort option pairing an id with a display name, both set by the constructor.
 */
package com.solvivo.home.model;

public class SortType {
	public String sortName ;
	public String sortId;
	public SortType(String sortId,String sortName) {
		this.sortId=sortId;
		this.sortName=sortName;
	}

}
