package com.torverio.app.domain;

/**
 * One tag on a picture. x and y are ratios (0-1) of the picture's width and height; id is what
 * a tap opens (the tag's URL).
 */
public class ImageTag {
	private float x;
	private float y;
	private String id;

	public float getX() {
		return x;
	}

	public void setX(float x) {
		this.x = x;
	}

	public float getY() {
		return y;
	}

	public void setY(float y) {
		this.y = y;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}
}
