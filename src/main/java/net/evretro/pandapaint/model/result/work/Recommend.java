/*
 * Holds how a work stands in recommendation: a type with its display name, a style, a state code
 * and a flag. Jackson fills it from JSON, and the object moves between components as a Parcel in
 * the field order of writeToParcel.
 */
package net.evretro.pandapaint.model.result.work;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * The recommendation state of a work. recommendState 0-2 pending, 3-7 decided; -1 type/style means none.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Recommend implements Parcelable {
    /**
     * Starts at -1 so a reply without this key reads as no type rather than type 0; the Parcel
     * constructor replaces it with whatever was written.
     */
    private int recommendType = -1;
    private String recommendTypeName;
    private int recommendStyle = -1;
    /**
     * Defaults to 0 when the key is absent, which falls in the pending range.
     */
    private int recommendState;
    private boolean hasRecommended;

    public Recommend() {
    }

    public int getRecommendType() {
        return recommendType;
    }

    public void setRecommendType(int recommendType) {
        this.recommendType = recommendType;
    }

    public String getRecommendTypeName() {
        return recommendTypeName;
    }

    public void setRecommendTypeName(String recommendTypeName) {
        this.recommendTypeName = recommendTypeName;
    }

    public int getRecommendStyle() {
        return recommendStyle;
    }

    public void setRecommendStyle(int recommendStyle) {
        this.recommendStyle = recommendStyle;
    }

    public int getRecommendState() {
        return recommendState;
    }

    public void setRecommendState(int recommendState) {
        this.recommendState = recommendState;
    }

    public boolean isHasRecommended() {
        return hasRecommended;
    }

    public void setHasRecommended(boolean hasRecommended) {
        this.hasRecommended = hasRecommended;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.recommendType);
        dest.writeString(this.recommendTypeName);
        dest.writeInt(this.recommendStyle);
        dest.writeInt(this.recommendState);
        // Sent as one byte, 1 or 0; the reader treats any non-zero byte as true.
        dest.writeByte(this.hasRecommended ? (byte) 1 : (byte) 0);
    }

    protected Recommend(Parcel in) {
        this.recommendType = in.readInt();
        this.recommendTypeName = in.readString();
        this.recommendStyle = in.readInt();
        this.recommendState = in.readInt();
        this.hasRecommended = in.readByte() != 0;
    }

    /**
     * Looked up when Work reads its recommend field with readParcelable.
     */
    public static final Creator<Recommend> CREATOR = new Creator<Recommend>() {
        @Override
        public Recommend createFromParcel(Parcel source) {
            return new Recommend(source);
        }

        @Override
        public Recommend[] newArray(int size) {
            return new Recommend[size];
        }
    };
}
