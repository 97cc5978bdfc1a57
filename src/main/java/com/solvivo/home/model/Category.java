/*
 * Channel category entry holding a name, a selection flag and image ids for the selected and
 * unselected states.
 */
package com.solvivo.home.model;

/**
 * 频道分类分类实体
 */
public final class Category {
	private static final long serialVersionUID = 146549749879L;
	
	public String categoryName;
	/**是否选中**/
	public boolean isselect;
	/**选中的图片id**/
	public int selectimageID;
	/**未选中的图片id**/
	public int unselectimageID;
}
