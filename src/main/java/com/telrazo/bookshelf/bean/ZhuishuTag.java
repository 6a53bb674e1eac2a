/*
 * Holds one tag's display name and its link, and lets Android pass the tag between components
 * through a Parcel by writing and reading the two strings in the same order.
 */
package com.telrazo.bookshelf.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class ZhuishuTag implements Parcelable {
    public String sTagName;
    public String sTagUrl;


    public ZhuishuTag() {
    }


    /**
     * Turns a site-relative path into a full link by putting a fixed host in front of it; for
     * example "/tag/x" becomes the host followed by "/tag/x", and a null path gives the host
     * followed by "null".
     */
    public ZhuishuTag(String sTagName, String sTagUrl) {
        this.sTagName = sTagName;
        this.sTagUrl = "http://www.zhuishushenqi.com" + sTagUrl;
    }



    /**
     * Reads the name and then the URL, matching writeToParcel's order; the stored URL is already
     * absolute, so it is not prefixed again.
     */
    protected ZhuishuTag(Parcel in) {
        sTagName = in.readString();
        sTagUrl = in.readString();
    }

    public static final Creator<ZhuishuTag> CREATOR = new Creator<ZhuishuTag>() {
        @Override
        public ZhuishuTag createFromParcel(Parcel in) {
            return new ZhuishuTag(in);
        }

        @Override
        public ZhuishuTag[] newArray(int size) {
            return new ZhuishuTag[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(this.sTagName);
        parcel.writeString(this.sTagUrl);
    }

    @Override
    public String toString() {
        return "ZhuishuTag{" +
                "sTagName='" + sTagName + '\'' +
                ", sTagUrl='" + sTagUrl + '\'' +
                '}';
    }
}
