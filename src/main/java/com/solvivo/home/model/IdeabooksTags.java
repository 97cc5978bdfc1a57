package com.solvivo.home.model;

import java.io.Serializable;

//【全部】点击后，可以选择的 第一个筛选条件model
public class IdeabooksTags implements Serializable{

	private static final long serialVersionUID = -5265837482826888813L;
	/**
	 * TagID has no nullability note, unlike the level fields below, which may be null.
	 */
	public String TagID;
	// Tag1ID表示 筛选条件的顶级主键，可空
	public String Tag1ID;
	// Tag1Name表示 筛选条件的顶级名称，可空
	public String Tag1Name;
	// Tag2ID表示 筛选条件的第二级主键，可空
	public String Tag2ID;
	// Tag2Name表示 筛选条件的第二级名称，可空
	public String Tag2Name;
	// Tag3ID 筛选条件的第三级主键，可空
	public String Tag3ID;
	// Tag3Name表示 筛选条件的第三级名称，可空
	public String Tag3Name;

}
