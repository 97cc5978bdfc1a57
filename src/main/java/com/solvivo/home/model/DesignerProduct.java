/*
 * Serializable designer case entry holding a case id, a case name and two picture URL fields.
 */
package com.solvivo.home.model;

import java.io.Serializable;

/**
 * 设计师产品实体类
 */
public class DesignerProduct implements Serializable {
	private static final long serialVersionUID = -5165637482826888813L;
	/** 图片Url **/
	public String FirstPic;
	/** 案例名称 **/
	public String CaseName;
	/** 案例id **/
	public String CaseID;
	public String PicUrl;
}
