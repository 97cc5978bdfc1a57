/*
 * Album search result that can be passed in Intents either serialized or parcelled; the parcel
 * holds its eight strings in one fixed order.
 */
package com.solvivo.home.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

public class AlbumSearchList implements Serializable, Parcelable {
	private static final long serialVersionUID = -5885637482826888813L;
	/** 专辑ID **/
	public String specialid;
	/** 专辑名称 **/
	public String specialname;
	/** 图片url **/
	public String picurl;
	/** 搜房id **/
	public String soufunid;
	/** 搜房名称 **/
	public String soufunname;
	/** 图片数量 **/
	public String picnum;
	/** 评论数量 **/
	public String commentnum;
	/** 排序id **/
	public String orderid;

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Write order must match the read order in createFromParcel field by field, or values land
		// in the wrong fields.
		dest.writeString(specialid);
		dest.writeString(specialname);
		dest.writeString(picurl);
		dest.writeString(soufunid);
		dest.writeString(soufunname);
		dest.writeString(picnum);
		dest.writeString(commentnum);
		dest.writeString(orderid);
	}

	/**
	 * Rebuilds an instance by reading the strings back in the order writeToParcel wrote them.
	 */
	public static final Parcelable.Creator<AlbumSearchList> creator = new Creator<AlbumSearchList>() {

		@Override
		public AlbumSearchList createFromParcel(Parcel source) {
			AlbumSearchList pic = new AlbumSearchList();
			pic.specialid = source.readString();
			pic.specialname = source.readString();
			pic.picurl = source.readString();
			pic.soufunid = source.readString();
			pic.soufunname = source.readString();
			pic.picnum = source.readString();
			pic.commentnum = source.readString();
			pic.orderid = source.readString();
			return pic;
		}

		@Override
		public AlbumSearchList[] newArray(int size) {
			return new AlbumSearchList[size];
		}
	};

	/**
	 * Android finds the creator through a public static field named exactly CREATOR, so this alias
	 * is the one the platform uses.
	 */
	public static final Parcelable.Creator<AlbumSearchList> CREATOR = creator;
}
