/*
 * Holds one zone entry as four strings (name, subName, code and group) and implements Parcelable
 * so it can be passed between Android components. writeToParcel writes the four fields, and the
 * Parcel constructor reads them back in the same order. CREATOR is the hook Android uses to
 * rebuild single instances and arrays.
 */
package net.evretro.pandapaint.model;

import android.os.Parcel;
import android.os.Parcelable;

public class ZoneBean implements Parcelable {
    private String name;
    private String subName;
    private String code;
    private String group;


    public String getCode() {
        return code;
    }

    public String getGroup() {
        return group;
    }

    public String getName() {
        return name;
    }

    public String getSubName() {
        return subName;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setGroup(String group) {
        this.group = group;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setSubName(String subName) {
        this.subName = subName;
    }

    @Override
    public int describeContents() {
        // Zero means the parcel carries no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order name, subName, code, group must match the reads in ZoneBean(Parcel). A new
        // field has to be written and read at the same position in both, or every later field
        // shifts.
        dest.writeString(this.name);
        dest.writeString(this.subName);
        dest.writeString(this.code);
        dest.writeString(this.group);
    }

    public ZoneBean() {
    }

    protected ZoneBean(Parcel in) {
        this.name = in.readString();
        this.subName = in.readString();
        this.code = in.readString();
        this.group = in.readString();
    }

    /**
     * Android looks up this public static field by name when unmarshalling. newArray only
     * allocates an array of nulls for the caller to fill.
     */
    public static final Parcelable.Creator<ZoneBean> CREATOR = new Parcelable.Creator<ZoneBean>() {
        @Override
        public ZoneBean createFromParcel(Parcel source) {
            return new ZoneBean(source);
        }

        @Override
        public ZoneBean[] newArray(int size) {
            return new ZoneBean[size];
        }
    };
}
