/*
 * Pairs an ImageView with the URL of the image meant for it; both are set once in the constructor
 * and only read afterwards, since no setters exist.
 */
package com.solvivo.home.model;

import android.widget.ImageView;

public class ImageInfo {
	private String imgUrl;
	private ImageView imgView;

	public ImageInfo(ImageView imageView, String url) {
		this.imgUrl = url;
		this.imgView = imageView;
	}

	// 该实例持有的ImageView
	public ImageView getView() {
		return imgView;
	}

	// 该实例管理的图片的URL
	public String getImgUrl() {
		return imgUrl;
	}

}
