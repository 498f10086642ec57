/*
 * Carries one medal between JSON and Android Parcels. Jackson fills the fields through the getters
 * and setters, and writeToParcel and the protected Parcel constructor copy the same nine fields in
 * one fixed order. The two booleans travel as one byte each, written as 1 or 0 and read back as
 * true for any non-zero byte. Unknown JSON keys are skipped.
 */
package net.evretro.pandapaint.net.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * A medal: the user's state (fullId, level, got) plus the dictionary data (name, pictures, group).
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class MedalBean implements Parcelable {
    /** group and level, e.g. "3_2" */
    private String fullId;
    private int group;
    private int level;
    private String name;
    private String description;
    private String picUrl;
    private String picGrayUrl;
    /**
     * Exposed as isIsGetted and setIsGetted, so Jackson binds it to the JSON key isGetted;
     * renaming the accessors would change that key.
     */
    private boolean isGetted;
    private boolean topLevel;

    public MedalBean() {
    }

    public String getFullId() {
        return fullId;
    }

    public void setFullId(String fullId) {
        this.fullId = fullId;
    }

    public int getGroup() {
        return group;
    }

    public void setGroup(int group) {
        this.group = group;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getPicUrl() {
        return picUrl;
    }

    public void setPicUrl(String picUrl) {
        this.picUrl = picUrl;
    }

    public String getPicGrayUrl() {
        return picGrayUrl;
    }

    public void setPicGrayUrl(String picGrayUrl) {
        this.picGrayUrl = picGrayUrl;
    }

    public boolean isIsGetted() {
        return isGetted;
    }

    public void setIsGetted(boolean isGetted) {
        this.isGetted = isGetted;
    }

    public boolean isTopLevel() {
        return topLevel;
    }

    public void setTopLevel(boolean topLevel) {
        this.topLevel = topLevel;
    }

    /**
     * Returns 0, declaring no special contents such as file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Field order here is the wire format, because Parcel stores no field names and the
     * constructor reads in exactly this sequence. Moving one line without its partner shifts later
     * values. For example, swapping only the name and description writes would load each into the
     * other field.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.fullId);
        dest.writeInt(this.group);
        dest.writeInt(this.level);
        dest.writeString(this.name);
        dest.writeString(this.description);
        dest.writeString(this.picUrl);
        dest.writeString(this.picGrayUrl);
        // Written as 1 for true and 0 for false, one byte per flag.
        dest.writeByte(this.isGetted ? (byte) 1 : (byte) 0);
        dest.writeByte(this.topLevel ? (byte) 1 : (byte) 0);
    }

    /**
     * Must read in the order writeToParcel writes; readByte() != 0 turns the stored byte back into
     * a boolean.
     */
    protected MedalBean(Parcel in) {
        this.fullId = in.readString();
        this.group = in.readInt();
        this.level = in.readInt();
        this.name = in.readString();
        this.description = in.readString();
        this.picUrl = in.readString();
        this.picGrayUrl = in.readString();
        this.isGetted = in.readByte() != 0;
        this.topLevel = in.readByte() != 0;
    }

    /**
     * Android looks up this static field by name to rebuild a MedalBean from a Parcel; newArray
     * sizes arrays for typed array reads.
     */
    public static final Creator<MedalBean> CREATOR = new Creator<MedalBean>() {
        @Override
        public MedalBean createFromParcel(Parcel source) {
            return new MedalBean(source);
        }

        @Override
        public MedalBean[] newArray(int size) {
            return new MedalBean[size];
        }
    };
}
