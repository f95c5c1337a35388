/*
 * Holds five string fields that Android can pass between components as a Parcelable. The parcel
 * constructor and writeToParcel must keep the same field order.
 */
package com.gartetor.document;

import android.os.Parcel;
import android.os.Parcelable;

public class NPCategoryInfo implements Parcelable {
    /**
     * Fields start as empty strings, so getters on a new instance never return null. A setter can
     * still store null.
     */
    private String npid = "";
    private String npname = "";
    private String period = "";
    private String issn = "";
    private String imgLink = "";

    public NPCategoryInfo() {
        super();
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them: npid, npname, period, issn,
     * imgLink. Changing either side alone shifts every value into the wrong field.
     */
    public NPCategoryInfo(Parcel in) {
        this.npid = in.readString();
        this.npname = in.readString();
        this.period = in.readString();
        this.issn = in.readString();
        this.imgLink = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flag) {
        dest.writeString(npid);
        dest.writeString(npname);
        dest.writeString(period);
        dest.writeString(issn);
        dest.writeString(imgLink);
    }

    /**
     * Framework entry point for unparceling: createFromParcel delegates to the Parcel constructor,
     * and newArray allocates typed arrays.
     */
    public static final Creator<NPCategoryInfo> CREATOR = new Creator<NPCategoryInfo>() {
        @Override
        public NPCategoryInfo createFromParcel(Parcel source) {
            return new NPCategoryInfo(source);
        }

        @Override
        public NPCategoryInfo[] newArray(int size) {
            return new NPCategoryInfo[size];
        }
    };

    @Override
    public int describeContents() {
        // No file descriptors are written, so the content flags are 0.
        return 0;
    }

    public String getNpid() {
        return npid;
    }

    public void setNpid(String npid) {
        this.npid = npid;
    }

    public String getNpname() {
        return npname;
    }

    public void setNpname(String npname) {
        this.npname = npname;
    }

    public String getPeriod() {
        return period;
    }

    public void setPeriod(String period) {
        this.period = period;
    }

    public String getIssn() {
        return issn;
    }

    public void setIssn(String issn) {
        this.issn = issn;
    }

    public String getImgLink() {
        return imgLink;
    }

    public void setImgLink(String imgLink) {
        this.imgLink = imgLink;
    }

}
