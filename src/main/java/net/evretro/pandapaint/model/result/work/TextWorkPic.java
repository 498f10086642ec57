/*
 * Describes one picture attached to a post: its full image path and size, and a thumbnail path and
 * size. Work keeps these in a list, writes it with writeTypedList and rebuilds it with this
 * class's CREATOR.
 */
package net.evretro.pandapaint.model.result.work;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * One image of a post (targetType 0/3) work.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class TextWorkPic implements Parcelable {
    private String imgPath;
    /**
     * The thumbnail has its own path and size, kept apart from imgPath, width and height, so each
     * pair can be used on its own.
     */
    private String thumbImagePath;
    private int width;
    private int height;
    private int thumbWidth;
    private int thumbHeight;

    public TextWorkPic() {
    }

    public String getImgPath() {
        return imgPath;
    }

    public void setImgPath(String imgPath) {
        this.imgPath = imgPath;
    }

    public String getThumbImagePath() {
        return thumbImagePath;
    }

    public void setThumbImagePath(String thumbImagePath) {
        this.thumbImagePath = thumbImagePath;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public int getThumbWidth() {
        return thumbWidth;
    }

    public void setThumbWidth(int thumbWidth) {
        this.thumbWidth = thumbWidth;
    }

    public int getThumbHeight() {
        return thumbHeight;
    }

    public void setThumbHeight(int thumbHeight) {
        this.thumbHeight = thumbHeight;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Two strings then four ints. TextWorkPic(Parcel) reads them in this exact order, so a
        // change on one side must also be made on the other.
        dest.writeString(this.imgPath);
        dest.writeString(this.thumbImagePath);
        dest.writeInt(this.width);
        dest.writeInt(this.height);
        dest.writeInt(this.thumbWidth);
        dest.writeInt(this.thumbHeight);
    }

    protected TextWorkPic(Parcel in) {
        this.imgPath = in.readString();
        this.thumbImagePath = in.readString();
        this.width = in.readInt();
        this.height = in.readInt();
        this.thumbWidth = in.readInt();
        this.thumbHeight = in.readInt();
    }

    /**
     * Passed directly to createTypedArrayList in Work's Parcel constructor, which calls
     * createFromParcel once for each element written.
     */
    public static final Creator<TextWorkPic> CREATOR = new Creator<TextWorkPic>() {
        @Override
        public TextWorkPic createFromParcel(Parcel source) {
            return new TextWorkPic(source);
        }

        @Override
        public TextWorkPic[] newArray(int size) {
            return new TextWorkPic[size];
        }
    };
}
