/*
 * Serializable record of a tag that holds three numbered id and name pairs plus level, islast and
 * parent id, all as plain strings.
 */
package com.solvivo.home.model;

import java.io.Serializable;

public class IdeabooksTag implements Serializable {

	private static final long serialVersionUID = -5915637482826888813L;
	public String tagid;
	public String tagname;
	public String tagid1;
	public String tagname1;
	public String tagid2;
	public String tagname2;
	public String tagid3;
	public String tagname3;
	public String level;
	public String islast;
	public String ParentTagID;

	@Override
	public String toString() {
		return "IdeabooksTag [tagid=" + tagid + ", tagname=" + tagname + ", tagid1=" + tagid1 + ", tagname1=" + tagname1 + ", tagid2=" + tagid2 + ", tagname2=" + tagname2
				+ ", tagid3=" + tagid3 + ", tagname3=" + tagname3 + ", level=" + level + ", islast=" + islast + ", ParentTagID=" + ParentTagID + "]";
	}

}
