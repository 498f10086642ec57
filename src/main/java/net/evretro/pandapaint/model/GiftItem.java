/*
 * Gift record that Jackson reads from JSON and that passes between Android components as a
 * Parcelable, with a nested BaseUser.
 */
package net.evretro.pandapaint.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import net.evretro.pandapaint.model.result.user.BaseUser;

/**
 * A gift given to a user or a work.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class GiftItem implements Parcelable {
    private int id;
    private int giftId;
    private String words;
    /**
     * Kept as the server's string.
     */
    private String createTime;
    private BaseUser user;

    /**
     * No-argument constructor for Jackson.
     */
    public GiftItem() {
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getGiftId() {
        return giftId;
    }

    public void setGiftId(int giftId) {
        this.giftId = giftId;
    }

    public String getWords() {
        return words;
    }

    public void setWords(String words) {
        this.words = words;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public BaseUser getUser() {
        return user;
    }

    public void setUser(BaseUser user) {
        this.user = user;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.id);
        dest.writeInt(this.giftId);
        dest.writeString(this.words);
        dest.writeString(this.createTime);
        // writeParcelable records the class name so that readParcelable can find BaseUser's
        // CREATOR. A null user is written and read back as null.
        dest.writeParcelable(this.user, flags);
    }

    /**
     * Field order must mirror writeToParcel exactly, or later fields read the wrong bytes.
     */
    protected GiftItem(Parcel in) {
        this.id = in.readInt();
        this.giftId = in.readInt();
        this.words = in.readString();
        this.createTime = in.readString();
        // BaseUser's class loader is passed so the nested user's class can be resolved by name.
        this.user = in.readParcelable(BaseUser.class.getClassLoader());
    }

    /**
     * Parcel uses CREATOR to rebuild GiftItem instances and arrays of them.
     */
    public static final Creator<GiftItem> CREATOR = new Creator<GiftItem>() {
        @Override
        public GiftItem createFromParcel(Parcel source) {
            return new GiftItem(source);
        }

        @Override
        public GiftItem[] newArray(int size) {
            return new GiftItem[size];
        }
    };
}
