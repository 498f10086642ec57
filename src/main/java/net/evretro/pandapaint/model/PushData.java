/*
 * Carries a push message's type, which Jackson reads from JSON and Android components pass on as a
 * Parcel.
 */
package net.evretro.pandapaint.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * A push message's payload (JSON); type 100 is the local "open the app" push.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class PushData implements Parcelable {
    /**
     * Stays 0 when the JSON has no type key.
     */
    private int type;

    public PushData() {
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This single int is the only thing the Parcel constructor reads back, so any new field
        // must be written here and read there in the same order.
        dest.writeInt(this.type);
    }

    protected PushData(Parcel in) {
        this.type = in.readInt();
    }

    /**
     * The factory Android uses to rebuild PushData from a Parcel and to create typed arrays.
     */
    public static final Creator<PushData> CREATOR = new Creator<PushData>() {
        @Override
        public PushData createFromParcel(Parcel source) {
            return new PushData(source);
        }

        @Override
        public PushData[] newArray(int size) {
            return new PushData[size];
        }
    };
}
