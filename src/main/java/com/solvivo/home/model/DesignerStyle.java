/*
 * Serializable design style option, pairing a string id with its display name.
 */
package com.solvivo.home.model;

import java.io.Serializable;

/**
 * 设计师风格实体类
 */
public class DesignerStyle implements Serializable {
	private static final long serialVersionUID = -5685637482826888813L;
	/** 设计风格id **/
	public String ID;
	/** 设计风格名称**/
	public String Name;
}
