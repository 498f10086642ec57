/*
 * Carries a shared room's id, IM group id, paint data version, password and nickname, both as JSON
 * bound by Jackson and as an Android Parcel. Jackson builds it through the no-argument constructor
 * and the setters, and it skips unknown keys. writeToParcel and the Parcel constructor move the
 * five fields in one fixed order, and CREATOR rebuilds objects with that order.
 */
package net.evretro.pandapaint.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * The payload of a shared multi-player room (IM custom message JSON and deep link).
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class MultiRoomShareData implements Parcelable {
    private int roomId;
    private String imGroupId;
    private int paintVer;
    private String pwd;
    private String nick;

    /**
     * Jackson needs this no-argument constructor to create the object before it calls the setters.
     */
    public MultiRoomShareData() {
    }

    public int getRoomId() {
        return roomId;
    }

    public void setRoomId(int roomId) {
        this.roomId = roomId;
    }

    public String getImGroupId() {
        return imGroupId;
    }

    public void setImGroupId(String imGroupId) {
        this.imGroupId = imGroupId;
    }

    public int getPaintVer() {
        return paintVer;
    }

    public void setPaintVer(int paintVer) {
        this.paintVer = paintVer;
    }

    public String getPwd() {
        return pwd;
    }

    public void setPwd(String pwd) {
        this.pwd = pwd;
    }

    public String getNick() {
        return nick;
    }

    public void setNick(String nick) {
        this.nick = nick;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The fields go out as int, String, int, String, String, and the Parcel constructor must
        // read them in exactly this order, or values land in the wrong fields.
        dest.writeInt(this.roomId);
        dest.writeString(this.imGroupId);
        dest.writeInt(this.paintVer);
        dest.writeString(this.pwd);
        dest.writeString(this.nick);
    }

    /**
     * Mirrors writeToParcel step by step, so adding a field means adding it in the same position
     * in both places.
     */
    protected MultiRoomShareData(Parcel in) {
        this.roomId = in.readInt();
        this.imGroupId = in.readString();
        this.paintVer = in.readInt();
        this.pwd = in.readString();
        this.nick = in.readString();
    }

    /**
     * The static factory that Android's Parcelable mechanism requires under the name CREATOR to
     * rebuild objects and typed arrays.
     */
    public static final Creator<MultiRoomShareData> CREATOR = new Creator<MultiRoomShareData>() {
        @Override
        public MultiRoomShareData createFromParcel(Parcel source) {
            return new MultiRoomShareData(source);
        }

        @Override
        public MultiRoomShareData[] newArray(int size) {
            return new MultiRoomShareData[size];
        }
    };
}
