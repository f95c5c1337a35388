/*
 * Holds a begin position and an ordered list of ChineseWordInfo entries, and passes them between
 * components as a Parcelable. The Parcel constructor reads begin and then the list in the same
 * order writeToParcel writes them.
 */
package com.gartetor.document;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class WordInfo implements Parcelable {

    private int begin;
    /**
     * The list is created when the field is declared, so readList in the Parcel constructor can
     * append into it and addChineseWordInfos never meets null. getChineseWordInfos hands out this
     * same list, so changes made by callers affect this object.
     */
    private List<ChineseWordInfo> chineseWordInfos = new ArrayList<ChineseWordInfo>();

    public WordInfo() {

    }

    public WordInfo(Parcel source) {
        this.begin = source.readInt();
        // Appends into the existing list, using ChineseWordInfo's class loader to resolve the
        // element class.
        source.readList(chineseWordInfos, ChineseWordInfo.class.getClassLoader());
    }

    public static final Creator<WordInfo> CREATOR = new Parcelable.Creator<WordInfo>() {
        @Override
        public WordInfo[] newArray(int size) {
            return new WordInfo[size];
        }

        @Override
        public WordInfo createFromParcel(Parcel source) {
            return new WordInfo(source);
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(begin);
        dest.writeList(chineseWordInfos);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public int getBegin() {
        return begin;
    }

    public void setBegin(int begin) {
        this.begin = begin;
    }

    public List<ChineseWordInfo> getChineseWordInfos() {
        return chineseWordInfos;
    }

    public void addChineseWordInfos(ChineseWordInfo chineseWordInfo) {
        this.chineseWordInfos.add(chineseWordInfo);
    }

}
