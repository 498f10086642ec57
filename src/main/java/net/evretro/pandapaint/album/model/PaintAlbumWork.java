/*
 * One item inside an album: a work, a picture or a cover, told apart by the type constants. Each
 * item carries its size, its image path, its text and an optional Picture. Jackson fills it from
 * JSON and ignores unknown fields. It acts as a DanmuSource through getType and getWorkId. It is
 * also Parcelable, and the same thirteen fields are written and read in one fixed order.
 */
package net.evretro.pandapaint.album.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import net.evretro.pandapaint.danmaku.DanmuSource;
import net.evretro.pandapaint.model.result.work.Picture;

@JsonIgnoreProperties(ignoreUnknown = true)
public class PaintAlbumWork implements DanmuSource, Parcelable {
    /**
     * Values stored in type, which getType also returns through the DanmuSource interface.
     */
    public final static int TYPE_DEFAULT = 0;
    public final static int TYPE_WORK = 1;
    public final static int TYPE_PIC = 2;
    public final static int TYPE_COVER = 3;

    int id;
    String createTime;
    String workCreateTime;
    String tags;
    int width;
    int height;
    String imgPath;
    String content;
    int type;
    Picture pic;
    /**
     * Starts as true for objects made with the no-argument constructor; the Parcel constructor
     * overwrites it with the value that was written.
     */
    boolean showBarAndDesc = true;
    int rid;
    boolean selected;

    public PaintAlbumWork() {
    }

    public String getContent() {
        return content;
    }

    public String getCreateTime() {
        return createTime;
    }

    public int getHeight() {
        return height;
    }

    public int getId() {
        return id;
    }

    public String getImgPath() {
        return imgPath;
    }

    public Picture getPic() {
        return pic;
    }

    public int getRid() {
        return rid;
    }

    public String getTags() {
        return tags;
    }

    @Override
    public int getType() {
        return type;
    }

    public int getWidth() {
        return width;
    }

    public String getWorkCreateTime() {
        return workCreateTime;
    }

    /**
     * Gives the item's own id as the DanmuSource work id.
     */
    @Override
    public int getWorkId() {
        return getId();
    }

    public boolean isSelected() {
        return selected;
    }

    public boolean isShowBarAndDesc() {
        return showBarAndDesc;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setImgPath(String imgPath) {
        this.imgPath = imgPath;
    }

    public void setPic(Picture pic) {
        this.pic = pic;
    }

    public void setRid(int rid) {
        this.rid = rid;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public void setShowBarAndDesc(boolean showBarAndDesc) {
        this.showBarAndDesc = showBarAndDesc;
    }

    public void setTags(String tags) {
        this.tags = tags;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public void setWorkCreateTime(String workCreateTime) {
        this.workCreateTime = workCreateTime;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The order must mirror PaintAlbumWork(Parcel) exactly. pic is nested as a Parcelable and may
     * be null, and booleans are written as the bytes 1 and 0.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.id);
        dest.writeString(this.createTime);
        dest.writeString(this.workCreateTime);
        dest.writeString(this.tags);
        dest.writeInt(this.width);
        dest.writeInt(this.height);
        dest.writeString(this.imgPath);
        dest.writeString(this.content);
        dest.writeInt(this.type);
        dest.writeParcelable(this.pic, flags);
        dest.writeByte(this.showBarAndDesc ? (byte) 1 : (byte) 0);
        dest.writeInt(this.rid);
        dest.writeByte(this.selected ? (byte) 1 : (byte) 0);
    }

    /**
     * Reads fields in the write order; pic is restored with Picture's class loader.
     */
    protected PaintAlbumWork(Parcel in) {
        this.id = in.readInt();
        this.createTime = in.readString();
        this.workCreateTime = in.readString();
        this.tags = in.readString();
        this.width = in.readInt();
        this.height = in.readInt();
        this.imgPath = in.readString();
        this.content = in.readString();
        this.type = in.readInt();
        this.pic = in.readParcelable(Picture.class.getClassLoader());
        this.showBarAndDesc = in.readByte() != 0;
        this.rid = in.readInt();
        this.selected = in.readByte() != 0;
    }

    /**
     * Android uses this to rebuild items and item arrays from a Parcel.
     */
    public static final Parcelable.Creator<PaintAlbumWork> CREATOR = new Parcelable.Creator<PaintAlbumWork>() {
        @Override
        public PaintAlbumWork createFromParcel(Parcel source) {
            return new PaintAlbumWork(source);
        }

        @Override
        public PaintAlbumWork[] newArray(int size) {
            return new PaintAlbumWork[size];
        }
    };
}
