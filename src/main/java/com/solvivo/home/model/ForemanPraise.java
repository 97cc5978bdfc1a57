/*
 * Serializable foreman reputation option, pairing a display name with its string id.
 */
package com.solvivo.home.model;

import java.io.Serializable;

/**
 * 工长口碑
 */
public class ForemanPraise implements Serializable {
	private static final long serialVersionUID = 7673122459276049991L;

	public String KoubeiName;
	
	public String KoubeiID;
}
