/*
 * Serializable string fields describing an available update: version, flag, description, url and
 * size.
 */
package com.solvivo.home.model;

import java.io.Serializable;

public class Upgrade implements Serializable{
	private static final long serialVersionUID = -5885637482826888813L;
	public String code;
	public String describe;
	public String isupdate ; 
	public String newversion;
	public String url;
	public String size;
}
