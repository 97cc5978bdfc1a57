/*
 * Picture record with 43 string fields, two float ratios and a list of tag points, movable through
 * Java serialization or an Android Parcel. writeToParcel writes every field in one fixed order:
 * the strings, then the tag points as a parcelable array, then the two ratios. The creator reads
 * them back in exactly that order. Several fields differ only in case, such as description and
 * Description or pjScore and pjscore; each is parceled separately, so they hold distinct values.
 * Adding a field means adding it at the same position in both lists.
 */
package com.solvivo.home.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;
import java.util.Arrays;
import java.util.List;

@SuppressWarnings("serial")
public class Picture implements Serializable, Parcelable {

    private static final long serialVersionUID = -5686928304973925399L;

    public String AnswerNum;
    public String AskNum;
    public String CollectNum;
    public String CommantNum;
    public String CompanyName;
    public String ExtTel;
    public String IsDesigner;
    public String IsNewDesigner;
    public String LastDayCollectNum;
    public String LastOprateTime;
    public String MemLogo;
    public String MemberLogo;
    public String PicHeight;
    public String PicWidth;
    public String PjCount;
    public String PjStar;
    public String ReaName;
    public String RealName;
    public String ShareUrl;
    public String SolvivoID;
    public String SolvivoName;
    public String area;
    public String companyname;
    public String description;
    public String housetype;
    public String isonline;
    public String itemid;
    public String pjScore;
    public String pjscore;
    public String price;
    public String roomtype;
    public String solvivoName;
    public String solvivoId;
    public String style;
    public String picid;//首页专辑picid
    public String picurl;//专辑图片
    public String FavariteNumApp;//点赞/收藏数目
    public String Description;//图片描述
    public String DesigerName;//设计师名
    public String FavariteNumPc;

    public String x;//图片X标签位置
    public String y;//图片Y标签位置
    /**
     * xRatio and yRatio are plain floats, so they default to 0. They are parceled last, after the
     * tag array, while the strings x and y are parceled separately among the other strings.
     */
    public float xRatio;//图片X标签位置比例
    public float yRatio;//图片Y标签位置比例
    public String shareurl;//分享收藏的url

    /**
     * After unparceling, a non-null list is backed by an array, so set works but add and remove
     * throw UnsupportedOperationException. For Java serialization the list object itself must be
     * serializable, as ArrayList and the Arrays.asList list are.
     */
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
        dest.writeString(Description);
        dest.writeString(FavariteNumApp);
        dest.writeString(shareurl);
        dest.writeString(DesigerName);
        dest.writeString(itemid);
        dest.writeString(IsNewDesigner);
        dest.writeString(PjCount);
        dest.writeString(PjStar);
        dest.writeString(FavariteNumPc);
        dest.writeString(MemLogo);
        dest.writeString(CompanyName);
        dest.writeString(AnswerNum);
        dest.writeString(AskNum);
        dest.writeString(LastOprateTime);
        dest.writeString(LastDayCollectNum);
        dest.writeString(CollectNum);
        dest.writeString(solvivoName);
        dest.writeString(solvivoId);
        dest.writeString(area);
        dest.writeString(price);
        dest.writeString(roomtype);
        dest.writeString(style);
        dest.writeString(housetype);
        dest.writeString(ShareUrl);
        dest.writeString(pjScore);
        dest.writeString(companyname);
        dest.writeString(MemberLogo);
        dest.writeString(CommantNum);
        dest.writeString(pjscore);
        dest.writeString(IsDesigner);
        dest.writeString(SolvivoID);
        dest.writeString(SolvivoName);
        dest.writeString(RealName);
        dest.writeString(ReaName);
        dest.writeString(ExtTel);
        dest.writeString(isonline);
        dest.writeString(x);
        dest.writeString(y);
        dest.writeString(PicHeight);
        dest.writeString(PicWidth);
        // A non-null tagList is copied into a PicturePoint array sized to the list, so 3 points
        // give a PicturePoint[3]. Each element is written with its class so the reader can rebuild
        // it.
        try {
            // A null tagList is written as a null array, so the reader gets a null tagList back.
            dest.writeParcelableArray(tagList == null ? null : tagList.toArray(new PicturePoint[tagList.size()]), flags);
        } catch (NullPointerException e) {

        }
        dest.writeFloat(xRatio);
        dest.writeFloat(yRatio);
    }

    /**
     * Reads fields in the order writeToParcel wrote them into a fresh Picture; readString returns
     * null wherever null was written.
     */
    public static final Parcelable.Creator<Picture> creator = new Parcelable.Creator<Picture>() {
        public Picture createFromParcel(Parcel source) {
            Picture picture = new Picture();
            picture.picid = source.readString();
            picture.picurl = source.readString();
            picture.description = source.readString();
            picture.Description = source.readString();
            picture.FavariteNumApp = source.readString();
            picture.shareurl = source.readString();
            picture.DesigerName = source.readString();
            picture.itemid = source.readString();
            picture.IsNewDesigner = source.readString();
            picture.PjCount = source.readString();
            picture.PjStar = source.readString();
            picture.FavariteNumPc = source.readString();
            picture.MemLogo = source.readString();
            picture.CompanyName = source.readString();
            picture.AnswerNum = source.readString();
            picture.AskNum = source.readString();
            picture.LastOprateTime = source.readString();
            picture.LastDayCollectNum = source.readString();
            picture.CollectNum = source.readString();
            picture.solvivoName = source.readString();
            picture.solvivoId = source.readString();
            picture.area = source.readString();
            picture.price = source.readString();
            picture.roomtype = source.readString();
            picture.style = source.readString();
            picture.housetype = source.readString();
            picture.ShareUrl = source.readString();
            picture.pjScore = source.readString();
            picture.companyname = source.readString();
            picture.MemberLogo = source.readString();
            picture.CommantNum = source.readString();
            picture.pjscore = source.readString();
            picture.IsDesigner = source.readString();
            picture.SolvivoID = source.readString();
            picture.SolvivoName = source.readString();
            picture.RealName = source.readString();
            picture.ReaName = source.readString();
            picture.ExtTel = source.readString();
            picture.isonline = source.readString();
            picture.x = source.readString();
            picture.y = source.readString();
            picture.PicHeight = source.readString();
            picture.PicWidth = source.readString();
            // The PicturePoint class loader lets the Parcel load the class named for each element
            // before calling its creator.
            Parcelable[] pars = source.readParcelableArray(PicturePoint.class.getClassLoader());
            // Arrays.asList(pars).toArray(new PicturePoint[n]) copies the Parcelable[] into a
            // typed array, and Arrays.asList then wraps that array in a fixed-size list. For
            // example, 3 points give a 3-element list, and 0 points give an empty list rather than
            // null.
            picture.tagList = pars == null ? null : Arrays.asList(Arrays.asList(pars).toArray(new PicturePoint[pars.length]));
            // The ratios must be read after the tag array to match the write order.
            picture.xRatio = source.readFloat();
            picture.yRatio = source.readFloat();
            return picture;
        }

        public Picture[] newArray(int size) {
            return new Picture[size];
        }
    };

    /**
     * Unparceling looks up the static field named CREATOR, so Android uses this alias, which
     * points to the same creator.
     */
    public static final Parcelable.Creator<Picture> CREATOR = creator;
}
