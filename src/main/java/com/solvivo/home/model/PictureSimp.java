/*
 * Reduced picture record of twenty strings and a tag point list, movable through Java
 * serialization or an Android Parcel. Unlike Picture it carries no ratio floats, so the parcelable
 * tag array is the last item written and read. writeToParcel and the creator share one order.
 * CompanyName and companyname are separate fields and are parceled separately.
 */
package com.solvivo.home.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;
import java.util.Arrays;
import java.util.List;

@SuppressWarnings("serial")
public class PictureSimp implements Serializable, Parcelable {

    private static final long serialVersionUID = -3686928304973925399L;

    public String RealName;
    public String companyname;
    public String CompanyName;
    public String desigerName;
    public String ExtTel;
    public String IsDesigner;
    public String isonline;
    public String MemberLogo;
    public String pjScore;
    public String SolvivoID;
    public String SolvivoName;
    public String ShareUrl;
    public String x;
    public String y;
    public String PicHeight;
    public String PicWidth;

    public String FavariteNumApp;//点赞/收藏数目
    public String picid;//首页专辑picid
    public String picurl;//专辑图片
    public String description;//图片描述

    public List<PicturePoint> tagList; //图片下的tag点

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(picid);
        dest.writeString(picurl);
        dest.writeString(description);
        dest.writeString(FavariteNumApp);
        dest.writeString(ShareUrl);
        dest.writeString(desigerName);
        dest.writeString(pjScore);
        dest.writeString(MemberLogo);
        dest.writeString(CompanyName);
        dest.writeString(companyname);
        dest.writeString(IsDesigner);
        dest.writeString(SolvivoID);
        dest.writeString(SolvivoName);
        dest.writeString(RealName);
        dest.writeString(ExtTel);
        dest.writeString(isonline);
        dest.writeString(x);
        dest.writeString(y);

        dest.writeString(PicHeight);
        dest.writeString(PicWidth);
        // A non-null tagList is copied to a PicturePoint array of the list's size, so 2 points
        // give a PicturePoint[2], and each element is written with its class.
        try {
            // With tagList null, a null tag array is written and read back as a null list.
            dest.writeParcelableArray(tagList == null ? null : tagList.toArray(new PicturePoint[tagList.size()]), flags);
        } catch (NullPointerException e) {

        }
    }

    public static final Parcelable.Creator<PictureSimp> creator = new Parcelable.Creator<PictureSimp>() {
        // Rebuilds a PictureSimp by reading the twenty strings and then the tag array, the exact
        // order writeToParcel used.
        public PictureSimp createFromParcel(Parcel source) {
            PictureSimp pictureSimp = new PictureSimp();
            pictureSimp.picid = source.readString();
            pictureSimp.picurl = source.readString();
            pictureSimp.description = source.readString();
            pictureSimp.FavariteNumApp = source.readString();
            pictureSimp.ShareUrl = source.readString();
            pictureSimp.desigerName = source.readString();
            pictureSimp.pjScore = source.readString();
            pictureSimp.MemberLogo = source.readString();
            pictureSimp.CompanyName = source.readString();
            pictureSimp.companyname = source.readString();
            pictureSimp.IsDesigner = source.readString();
            pictureSimp.SolvivoID = source.readString();
            pictureSimp.SolvivoName = source.readString();
            pictureSimp.RealName = source.readString();
            pictureSimp.ExtTel = source.readString();
            pictureSimp.isonline = source.readString();
            pictureSimp.x = source.readString();
            pictureSimp.y = source.readString();
            pictureSimp.PicHeight = source.readString();
            pictureSimp.PicWidth = source.readString();
            Parcelable[] pars = source.readParcelableArray(PicturePoint.class.getClassLoader());
            // Copies the Parcelable[] into a PicturePoint[] and wraps it with Arrays.asList, which
            // gives a fixed-size list. Set works on it, but add or remove throws
            // UnsupportedOperationException. An empty array gives an empty list.
            pictureSimp.tagList = pars == null ? null : Arrays.asList(Arrays.asList(pars).toArray(new PicturePoint[pars.length]));
            return pictureSimp;
        }

        public PictureSimp[] newArray(int size) {
            return new PictureSimp[size];
        }
    };

    /**
     * CREATOR is the name Android looks up when unparceling; it aliases the creator above.
     */
    public static final Parcelable.Creator<PictureSimp> CREATOR = creator;
}
