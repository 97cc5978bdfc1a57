/*
 * Serializable holder of ideabook detail strings with public fields and no behaviour. The fixed
 * serialVersionUID keeps serialized copies readable across compatible class changes.
 */
package com.solvivo.home.model;

import java.io.Serializable;

public class IdeabooksDetail implements Serializable{

	private static final long serialVersionUID = -5885637482826888813L;
	public String SpecialID;
	public String SpecialName;
	public String CreateTime;
	public String CreateType;
	public String Description;
	public String Logo;
	public String RecommendDes;
	public String Job;
	public String solvivoName;
	public String soufunid;
}
