/*
 * Represents a group chat as a BaseUser subclass, so a group can share one list and one parcel
 * path with plain users while adding only a group id. Jackson builds it through the no-argument
 * constructor and setters and skips unknown keys.
 */
package net.evretro.pandapaint.model.result.user;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * A group chat shown in the user picker among users.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class SimpleGroupInfo extends BaseUser {
    private String groupId;

    public SimpleGroupInfo() {
    }

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // Written after all base fields, which is why the Parcel constructor calls super(in)
        // before reading groupId; swapping the order would misread every field.
        dest.writeString(this.groupId);
    }

    protected SimpleGroupInfo(Parcel in) {
        super(in);
        this.groupId = in.readString();
    }

    public static final Creator<SimpleGroupInfo> CREATOR = new Creator<SimpleGroupInfo>() {
        @Override
        public SimpleGroupInfo createFromParcel(Parcel source) {
            return new SimpleGroupInfo(source);
        }

        @Override
        public SimpleGroupInfo[] newArray(int size) {
            return new SimpleGroupInfo[size];
        }
    };
}
