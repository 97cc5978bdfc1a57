package com.torverio.app.view;

import com.torverio.app.domain.ImageTag;

/**
 * Told by TagView when a tag icon is tapped.
 */
public interface OnImageTagClickListener {
	void onImageTagViewClick(ImageTag imageTag);
}
