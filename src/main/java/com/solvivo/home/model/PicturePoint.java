/*
 * Tag point on a picture with position, picture size, title, description, prices, contact and
 * dealer details, all held as strings. It moves through Java serialization or an Android Parcel.
 * Picture and PictureSimp parcel lists of it as arrays. writeToParcel and the creator agree on one
 * field order, which is not the declaration order.
 */
package com.solvivo.home.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

@SuppressWarnings("serial")
public class PicturePoint implements Serializable, Parcelable {

    private static final long serialVersionUID = -5686928304973925399L;

    public String picid;
    public String pintid;
    public String x;
    public String y;
    public String PicURL;
    public String PicWidth;
    public String PicHeight;
    public String titel;
    public String description;
    public String newprice;
    public String oldprice;
    public String Contact;
    public String Mobile;
    public String httpurl;
    public String PointShowDate;
    public String DealerName;
    public String DealerCityName;
    public String PointType;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(picid);
        dest.writeString(pintid);
        dest.writeString(x);
        dest.writeString(y);
        dest.writeString(PicURL);
        dest.writeString(PicWidth);
        dest.writeString(PicHeight);
        dest.writeString(titel);
        dest.writeString(description);
        dest.writeString(newprice);
        dest.writeString(oldprice);
        dest.writeString(Contact);
        dest.writeString(Mobile);
        dest.writeString(httpurl);
        dest.writeString(DealerName);
        dest.writeString(DealerCityName);
        dest.writeString(PointShowDate);
        dest.writeString(PointType);
    }

    public static final Parcelable.Creator<PicturePoint> creator = new Parcelable.Creator<PicturePoint>() {
        // Reads the eighteen strings back into a fresh instance in write order; null strings stay
        // null.
        public PicturePoint createFromParcel(Parcel source) {
            PicturePoint picturePoint = new PicturePoint();
            picturePoint.picid = source.readString();
            picturePoint.pintid = source.readString();
            picturePoint.x = source.readString();
            picturePoint.y = source.readString();
            picturePoint.PicURL = source.readString();
            picturePoint.PicWidth = source.readString();
            picturePoint.PicHeight = source.readString();
            picturePoint.titel = source.readString();
            picturePoint.description = source.readString();
            picturePoint.newprice = source.readString();
            picturePoint.oldprice = source.readString();
            picturePoint.Contact = source.readString();
            picturePoint.Mobile = source.readString();
            picturePoint.httpurl = source.readString();
            picturePoint.DealerName = source.readString();
            picturePoint.DealerCityName = source.readString();
            picturePoint.PointShowDate = source.readString();
            picturePoint.PointType = source.readString();
            return picturePoint;
        }

        public PicturePoint[] newArray(int size) {
            return new PicturePoint[size];
        }
    };

    /**
     * Parcel looks for the field named CREATOR when it rebuilds the elements of the tag arrays in
     * Picture and PictureSimp, so this alias is needed for those reads.
     */
    public static final Parcelable.Creator<PicturePoint> CREATOR = creator;
}
