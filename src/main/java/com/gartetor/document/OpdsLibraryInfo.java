/*
 * Parcelable record for a library entry with title, summary, main and search URLs, uuid and a sort
 * order. Instances come from the constructors, or from a parcel through CREATOR. writeToParcel and
 * the parcel constructor must agree on the order in which fields are written.
 */
package com.gartetor.document;

import android.os.Parcel;
import android.os.Parcelable;

public class OpdsLibraryInfo implements Parcelable {

    private String title;
    private String summary;
    private String mainUrl;
    private String uuid;
    private String searchUrl;
    /**
     * Order defaults to 1, which both the no-argument and the five-argument constructors keep.
     * Only the six-argument constructor or setOrder changes it.
     */
    private int order = 1;

    public OpdsLibraryInfo() {
        super();
    }

    /**
     * Sets every field except order, so a library built this way sorts with order 1.
     */
    public OpdsLibraryInfo(String title, String summary, String mainUrl, String uuid, String searchUrl) {
        super();
        this.title = title;
        this.summary = summary;
        this.mainUrl = mainUrl;
        this.uuid = uuid;
        this.searchUrl = searchUrl;
    }

    /**
     * Reads uuid first, then title, summary, mainUrl, searchUrl and finally the int order,
     * matching writeToParcel. This differs from the order in which the fields are declared, so any
     * new field must be added at the same position on both sides.
     */
    public OpdsLibraryInfo(Parcel in) {
        this.uuid = in.readString();
        this.title = in.readString();
        this.summary = in.readString();
        this.mainUrl = in.readString();
        this.searchUrl = in.readString();
        this.order = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flag) {
        dest.writeString(uuid);
        dest.writeString(title);
        dest.writeString(summary);
        dest.writeString(mainUrl);
        dest.writeString(searchUrl);
        // Order is the only int and is written last; reading it earlier would consume string data
        // as an int.
        dest.writeInt(order);
    }

    /**
     * createFromParcel rebuilds through the Parcel constructor, and newArray allocates typed
     * arrays for the framework.
     */
    public static final Creator<OpdsLibraryInfo> CREATOR = new Creator<OpdsLibraryInfo>() {
        @Override
        public OpdsLibraryInfo createFromParcel(Parcel source) {
            return new OpdsLibraryInfo(source);
        }

        @Override
        public OpdsLibraryInfo[] newArray(int size) {
            return new OpdsLibraryInfo[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Delegates to the five-argument constructor, which leaves order at 1, then overwrites it. For
     * example, passing 5 yields getOrder() == 5.
     */
    public OpdsLibraryInfo(String title, String summary, String mainUrl, String uuid, String searchUrl, int order) {
        this(title, summary, mainUrl, uuid, searchUrl);
        setOrder(order);
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSummary() {
        return summary;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public String getMainUrl() {
        return mainUrl;
    }

    public void setMainUrl(String mainUrl) {
        this.mainUrl = mainUrl;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public String getSearchUrl() {
        return searchUrl;
    }

    public void setSearchUrl(String searchUrl) {
        this.searchUrl = searchUrl;
    }

    public int getOrder() {
        return order;
    }

    public void setOrder(int order) {
        this.order = order;
    }
}
