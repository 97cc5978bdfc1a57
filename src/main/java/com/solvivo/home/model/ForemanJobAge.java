/*
 * Serializable foreman work-years option, pairing a display name with its string id.
 */
package com.solvivo.home.model;

import java.io.Serializable;

/**
 * 工长工作年限
 */
public class ForemanJobAge implements Serializable {
	private static final long serialVersionUID = -7885424117768852053L;

	public String WorkYearsName;
	
	public String WorkYearsID;
}
