/*
 * Groups the tag lists for gender, work type, specific type and extra filters together with a list
 * of book results. It parcels the four tag lists, each through ZhuishuTag.CREATOR, and the Parcel
 * constructor must read them in exactly the order writeToParcel writes them, since a Parcel
 * carries no field names.
 */
package com.telrazo.bookshelf.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class ZhuishuTagAll implements Parcelable {

    /**
     * Each list starts empty, so an object from the no-argument constructor can be appended to
     * without null checks.
     */
    public List<ZhuishuTag> lsGender = new ArrayList<>();
    public List<ZhuishuTag> lsBookWorkType = new ArrayList<>();
    public List<ZhuishuTag> lsBookSpecificType = new ArrayList<>();
    public List<ZhuishuTag> lsBookMoreFilters = new ArrayList<>();
    public List<SearchBookBean> lsBook = new ArrayList<>();


    public ZhuishuTagAll() {
    }

    /**
     * Stores the given lists by reference, so later changes to the caller's lists show here, and a
     * null argument leaves that field null.
     */
    public ZhuishuTagAll(List<ZhuishuTag> lsGender, List<ZhuishuTag> lsBookWorkType, List<ZhuishuTag> lsBookSpecificType,
                         List<ZhuishuTag> lsBookMoreFilters, List<SearchBookBean> lsBook) {
        this.lsGender = lsGender;
        this.lsBookWorkType = lsBookWorkType;
        this.lsBookSpecificType = lsBookSpecificType;
        this.lsBookMoreFilters = lsBookMoreFilters;
        this.lsBook = lsBook;
    }




    protected ZhuishuTagAll(Parcel in) {
        this.lsGender = in.createTypedArrayList(ZhuishuTag.CREATOR);
        this.lsBookWorkType = in.createTypedArrayList(ZhuishuTag.CREATOR);
        this.lsBookSpecificType = in.createTypedArrayList(ZhuishuTag.CREATOR);
        this.lsBookMoreFilters = in.createTypedArrayList(ZhuishuTag.CREATOR);
    }

    public static final Creator<ZhuishuTagAll> CREATOR = new Creator<ZhuishuTagAll>() {
        @Override
        public ZhuishuTagAll createFromParcel(Parcel in) {
            return new ZhuishuTagAll(in);
        }

        @Override
        public ZhuishuTagAll[] newArray(int size) {
            return new ZhuishuTagAll[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // writeTypedList writes a length and then each tag through ZhuishuTag.writeToParcel; a
        // null list is written as length -1, which createTypedArrayList reads back as null rather
        // than an empty list.
        parcel.writeTypedList(this.lsGender);
        parcel.writeTypedList(this.lsBookWorkType);
        parcel.writeTypedList(this.lsBookSpecificType);
        parcel.writeTypedList(this.lsBookMoreFilters);
    }
}
