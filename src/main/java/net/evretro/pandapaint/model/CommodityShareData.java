/*
 * Shared product card that Jackson reads from JSON and that passes between Android components as a
 * Parcelable. All four of its fields are strings.
 */
package net.evretro.pandapaint.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * The payload of a shared shop product page (IM custom message JSON).
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class CommodityShareData implements Parcelable {
    private String commodityName;
    private String imgUrl;
    private String shareDes;
    private String url;

    /**
     * Public no-argument constructor for Jackson.
     */
    public CommodityShareData() {
    }

    public String getCommodityName() {
        return commodityName;
    }

    public void setCommodityName(String commodityName) {
        this.commodityName = commodityName;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public String getShareDes() {
        return shareDes;
    }

    public void setShareDes(String shareDes) {
        this.shareDes = shareDes;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order must match the Parcel constructor. writeString accepts null, so missing
        // fields come back as null.
        dest.writeString(this.commodityName);
        dest.writeString(this.imgUrl);
        dest.writeString(this.shareDes);
        dest.writeString(this.url);
    }

    /**
     * Reads in the same order that writeToParcel wrote.
     */
    protected CommodityShareData(Parcel in) {
        this.commodityName = in.readString();
        this.imgUrl = in.readString();
        this.shareDes = in.readString();
        this.url = in.readString();
    }

    /**
     * Parcel calls CREATOR to rebuild the object, and newArray creates arrays of this type.
     */
    public static final Creator<CommodityShareData> CREATOR = new Creator<CommodityShareData>() {
        @Override
        public CommodityShareData createFromParcel(Parcel source) {
            return new CommodityShareData(source);
        }

        @Override
        public CommodityShareData[] newArray(int size) {
            return new CommodityShareData[size];
        }
    };
}
