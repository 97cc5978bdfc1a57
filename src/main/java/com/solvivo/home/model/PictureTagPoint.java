/*
 * Plain holder of a tag's image URL, position and picture size as public strings.
 */
package com.solvivo.home.model;

/**
 * 图片下的tag点的model
 * 
 */
public class PictureTagPoint {

	private static final long serialVersionUID = -5686928304973925399L;
	public String tagUrl;
	public String tagX;
	public String tagY;
	public String picWidth;
	public String picHeight;
}
