/*
 * Holds the path of a painting-progress picture. It moves that path as JSON through Jackson, or
 * between Android components as a Parcel that carries this single string.
 */
package net.evretro.pandapaint.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * The painting-progress image shared to a chat.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ShareDrawProgressInfoData implements Parcelable {
    private String picPath;

    /**
     * A no-argument constructor for Jackson, which then fills picPath through setPicPath.
     */
    public ShareDrawProgressInfoData() {
    }

    public String getPicPath() {
        return picPath;
    }

    public void setPicPath(String picPath) {
        this.picPath = picPath;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // A null picPath may be written here, and Parcel.readString returns null for it, so null
        // survives the round trip.
        dest.writeString(this.picPath);
    }

    protected ShareDrawProgressInfoData(Parcel in) {
        this.picPath = in.readString();
    }

    /**
     * The Android factory that rebuilds this object from a Parcel through the protected
     * constructor.
     */
    public static final Creator<ShareDrawProgressInfoData> CREATOR = new Creator<ShareDrawProgressInfoData>() {
        @Override
        public ShareDrawProgressInfoData createFromParcel(Parcel source) {
            return new ShareDrawProgressInfoData(source);
        }

        @Override
        public ShareDrawProgressInfoData[] newArray(int size) {
            return new ShareDrawProgressInfoData[size];
        }
    };
}
