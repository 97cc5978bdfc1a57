/*
 * Serializable style option, pairing a string id with the style's display name.
 */
package com.solvivo.home.model;

import java.io.Serializable;

/**
 * 首页-灵感专辑-顶部滚动的风格实体类
 */
public class HomeStyle implements Serializable {
	private static final long serialVersionUID = -5865637482826888813L;
	public String StyleID;
	public String StyleName;
}
