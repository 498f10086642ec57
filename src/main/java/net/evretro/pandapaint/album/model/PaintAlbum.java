/*
 * Data object for one paint album as returned by the server. Jackson builds it from JSON and
 * ignores unknown fields, and it is Parcelable so it can travel between Android components.
 * writeToParcel and the Parcel constructor handle the same fifteen fields in the same order.
 * lastUpdateTime is the value that AlbumUpdateMap parses to track album changes.
 */
package net.evretro.pandapaint.album.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import net.evretro.pandapaint.model.result.user.BaseUser;

@JsonIgnoreProperties(ignoreUnknown = true)
public class PaintAlbum implements Parcelable {
    /**
     * The status constants are not referenced in this class; isPrivate compares status against a
     * plain 3 instead.
     */
    public static final int STATUS_TOP = 1;
    public static final int STATUS_UNTOP = 2;
    /**
     * The mode constants are also not referenced in this class; scanMode is stored and returned as
     * a plain int.
     */
    public static final int MODE_LAND = 1;
    public static final int MODE_VERTICAL = 2;

    private int id;
    private String albumName;
    private String introduction;
    private int scanMode;
    private int theme;
    private int userId;
    private String createTime;
    private String picUrl;
    private int status;
    private int commentCount;
    /**
     * Kept as a string; AlbumUpdateMap.add parses it into milliseconds.
     */
    private String lastUpdateTime;
    private int topSeq;
    private boolean isToped;
    private boolean isJoined;
    private BaseUser user;

    public PaintAlbum() {
    }

    public String getAlbumName() {
        return albumName;
    }

    public int getCommentCount() {
        return commentCount;
    }

    public String getCreateTime() {
        return createTime;
    }

    public int getId() {
        return id;
    }

    public String getIntroduction() {
        return introduction;
    }

    public String getLastUpdateTime() {
        return lastUpdateTime;
    }

    public String getPicUrl() {
        return picUrl;
    }

    public int getScanMode() {
        return scanMode;
    }

    public int getStatus() {
        return status;
    }

    public int getTheme() {
        return theme;
    }

    public int getTopSeq() {
        return topSeq;
    }

    public BaseUser getUser() {
        return user;
    }

    public int getUserId() {
        return userId;
    }

    /**
     * Under Jackson's bean naming, this getter and setIsToped map the JSON property "isToped".
     */
    public boolean isIsToped() {
        return isToped;
    }

    /**
     * Under Jackson's bean naming, isJoined and setJoined map the property "joined", unlike the
     * isToped pair.
     */
    public boolean isJoined() {
        return isJoined;
    }

    /**
     * True only for status 3, a value outside STATUS_TOP (1) and STATUS_UNTOP (2).
     */
    public boolean isPrivate() {
        return status == 3;
    }

    public void setAlbumName(String albumName) {
        this.albumName = albumName;
    }

    public void setCommentCount(int commentCount) {
        this.commentCount = commentCount;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setIntroduction(String introduction) {
        this.introduction = introduction;
    }

    public void setIsToped(boolean isToped) {
        this.isToped = isToped;
    }

    public void setJoined(boolean joined) {
        isJoined = joined;
    }

    public void setLastUpdateTime(String lastUpdateTime) {
        this.lastUpdateTime = lastUpdateTime;
    }

    public void setPicUrl(String picUrl) {
        this.picUrl = picUrl;
    }

    public void setScanMode(int scanMode) {
        this.scanMode = scanMode;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setTheme(int theme) {
        this.theme = theme;
    }

    public void setTopSeq(int topSeq) {
        this.topSeq = topSeq;
    }

    public void setUser(BaseUser user) {
        this.user = user;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    /**
     * Returns 0 because no file descriptors are written into the parcel.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The write order must match the read order in PaintAlbum(Parcel) exactly, or the fields after
     * any mismatch are read wrongly. Booleans are written as the bytes 1 and 0, and user is nested
     * as its own Parcelable.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.id);
        dest.writeString(this.albumName);
        dest.writeString(this.introduction);
        dest.writeInt(this.scanMode);
        dest.writeInt(this.theme);
        dest.writeInt(this.userId);
        dest.writeString(this.createTime);
        dest.writeString(this.picUrl);
        dest.writeInt(this.status);
        dest.writeInt(this.commentCount);
        dest.writeString(this.lastUpdateTime);
        dest.writeInt(this.topSeq);
        dest.writeByte(this.isToped ? (byte) 1 : (byte) 0);
        dest.writeByte(this.isJoined ? (byte) 1 : (byte) 0);
        dest.writeParcelable(this.user, flags);
    }

    /**
     * Reads fields in the same order that writeToParcel wrote them. user is rebuilt with
     * BaseUser's class loader, so a user written as null comes back as null.
     */
    protected PaintAlbum(Parcel in) {
        this.id = in.readInt();
        this.albumName = in.readString();
        this.introduction = in.readString();
        this.scanMode = in.readInt();
        this.theme = in.readInt();
        this.userId = in.readInt();
        this.createTime = in.readString();
        this.picUrl = in.readString();
        this.status = in.readInt();
        this.commentCount = in.readInt();
        this.lastUpdateTime = in.readString();
        this.topSeq = in.readInt();
        this.isToped = in.readByte() != 0;
        this.isJoined = in.readByte() != 0;
        this.user = in.readParcelable(BaseUser.class.getClassLoader());
    }

    /**
     * Android uses this static CREATOR to rebuild albums and album arrays from a Parcel.
     */
    public static final Parcelable.Creator<PaintAlbum> CREATOR = new Parcelable.Creator<PaintAlbum>() {
        @Override
        public PaintAlbum createFromParcel(Parcel source) {
            return new PaintAlbum(source);
        }

        @Override
        public PaintAlbum[] newArray(int size) {
            return new PaintAlbum[size];
        }
    };
}
