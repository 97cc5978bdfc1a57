/*
 * Serializable designer service type, pairing a string id with its display name.
 */
package com.solvivo.home.model;

import java.io.Serializable;

/**
 * 设计师服务类型实体类
 */
public class DesignerService implements Serializable {
	private static final long serialVersionUID = -5685637482826888813L;
	/** 服务id **/
	public String ID;
	/** 服务名称**/
	public String Name;
}
