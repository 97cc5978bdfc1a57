/*
 * Album summary of eight string fields that can travel through Java serialization or through an
 * Android Parcel. writeToParcel writes the fields in a fixed order and the creator reads them back
 * in that same order. The two lists must therefore change together, or values will land in the
 * wrong fields.
 */
package com.solvivo.home.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

@SuppressWarnings("serial")
public class MyAlbum implements Serializable, Parcelable {
    private static final long serialVersionUID = -5885637482826888813L;

    public String specialid;//专辑id
    public String specialname;//专辑名
    public String picurl;//专辑图片url
    public String soufunid;//用户id
    public String soufunname;//昵称
    public String picnum;//专辑图片数
    public String commentnum;//专辑评论数
    public String orderid;//排序字段

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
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
     * Each readString must line up with the matching writeString above; a null that was written
     * comes back as null.
     */
    public static final Parcelable.Creator<MyAlbum> creator = new Parcelable.Creator<MyAlbum>() {

        @Override
        public MyAlbum createFromParcel(Parcel source) {
            MyAlbum myAlbum = new MyAlbum();
            myAlbum.specialid = source.readString();
            myAlbum.specialname = source.readString();
            myAlbum.picurl = source.readString();
            myAlbum.soufunid = source.readString();
            myAlbum.soufunname = source.readString();
            myAlbum.picnum = source.readString();
            myAlbum.commentnum = source.readString();
            myAlbum.orderid = source.readString();
            return myAlbum;
        }

        @Override
        public MyAlbum[] newArray(int size) {
            return new MyAlbum[size];
        }
    };

    /**
     * Android finds the creator through a static field named exactly CREATOR, so unparceling uses
     * this alias; both names point to the same object.
     */
    public static final Parcelable.Creator<MyAlbum> CREATOR = creator;
}
