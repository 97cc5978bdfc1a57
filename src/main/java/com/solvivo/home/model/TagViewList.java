/*
 * Builds lists of ImageTag positions and stores the newest one in the shared static field list,
 * which each getList call replaces. Positions come from measured ratios or, with no arguments,
 * from a fixed five-point layout scaled by percentx and percenty.
 */
package com.solvivo.home.model;

import com.solvivo.home.fragment.LoadZoomImageView;
import com.torverio.app.domain.ImageTag;

import java.util.ArrayList;
import java.util.List;

/**
 * 便签集合类
 */
public class TagViewList {
	public static float percentx=1;
	public static float   percenty=1;

	public static List<ImageTag> list;

	public static List<ImageTag> getList(LoadZoomImageView.TagRatio tag) {
		ImageTag tagview = new ImageTag();
		tagview.setX(tag.ratioX);
		tagview.setY(tag.ratioY);
		tagview.setId("1");
		list = new ArrayList<ImageTag>();
		list.add(tagview);
		return list;
	}

	/**
	 * Pairs each ratio with the tag at the same index and takes the id from its tagUrl. picTagList
	 * needs at least ratiolist.size() entries or get throws IndexOutOfBoundsException; an empty
	 * ratiolist gives an empty list.
	 */
	public static List<ImageTag> getList(List<LoadZoomImageView.TagRatio> ratiolist,ArrayList<PictureTagPoint> picTagList) {
		list = new ArrayList<ImageTag>();
		for (int i = 0; i < ratiolist.size(); i++) {
			ImageTag tagview = new ImageTag();
			tagview.setX(ratiolist.get(i).ratioX);
			tagview.setY(ratiolist.get(i).ratioY);
			tagview.setId(picTagList.get(i).tagUrl);
			list.add(tagview);
		}
		return list;
	}

	/**
	 * With both scales at their default of 1, the points are (0.25, 0.25), (0.75, 0.25), (0.5,
	 * 0.5), (0.25, 0.75) and (0.75, 0.75), with ids "1" to "5".
	 */
	public static List<ImageTag> getList() {

		ImageTag tagview1 = new ImageTag();
		tagview1.setX(percentx * 1 / 4);
		tagview1.setY(percenty * 1 / 4);
		tagview1.setId("1");

		ImageTag tagview2 = new ImageTag();
		tagview2.setX(percentx * 3 / 4);
		tagview2.setY(percenty * 1 / 4);
		tagview2.setId("2");

		ImageTag tagview3 = new ImageTag();
		tagview3.setX(percentx/2);
		tagview3.setY(percenty/2);
		tagview3.setId("3");

		ImageTag tagview4 = new ImageTag();
		tagview4.setX(percentx * 1/4);
		tagview4.setY(percenty * 3 / 4);
		tagview4.setId("4");

		ImageTag tagview5 = new ImageTag();
		tagview5.setX(percentx* 3/4);
		tagview5.setY(percenty * 3 / 4);
		tagview5.setId("5");

		list = new ArrayList<ImageTag>();
		list.add(tagview1);
		list.add(tagview2);
		list.add(tagview3);
		list.add(tagview4);
		list.add(tagview5);
		return list;
	}
}
