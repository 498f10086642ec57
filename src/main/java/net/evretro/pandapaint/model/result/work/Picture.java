/*
 * Carries the stored image data of a painting work: several path strings, pixel sizes for the full
 * image and the cover, and stroke, frame and paint-version counters. Jackson fills it from JSON
 * and skips unknown keys. Android copies it across a Parcel with writeToParcel and the protected
 * constructor, which must visit the thirteen fields in the same order.
 */
package net.evretro.pandapaint.model.result.work;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * The painting of a work: image paths, sizes, replay file and counts.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Picture implements Parcelable {
    private String imgPath;
    /**
     * orgPath, orgWmPath, noWmPath and videoPath have getters but no setters, so code outside this
     * class cannot change them; they arrive only from JSON or a Parcel.
     */
    private String orgPath;
    private String orgWmPath;
    private String noWmPath;
    private String videoPath;
    private String filePath;
    private int width;
    private int height;
    /**
     * Cover sizes are kept apart from width and height, so a cover can differ in size from the
     * full image.
     */
    private int coverWidth;
    private int coverHeight;
    /**
     * totalLineCount and animFrameCount are read-only, like the path fields above; paintVer has a
     * setter.
     */
    private int totalLineCount;
    private int animFrameCount;
    private int paintVer;

    public Picture() {
    }

    public String getImgPath() {
        return imgPath;
    }

    public void setImgPath(String imgPath) {
        this.imgPath = imgPath;
    }

    public String getOrgPath() {
        return orgPath;
    }

    public String getOrgWmPath() {
        return orgWmPath;
    }

    public String getNoWmPath() {
        return noWmPath;
    }

    public String getVideoPath() {
        return videoPath;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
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

    public int getCoverWidth() {
        return coverWidth;
    }

    public void setCoverWidth(int coverWidth) {
        this.coverWidth = coverWidth;
    }

    public int getCoverHeight() {
        return coverHeight;
    }

    public void setCoverHeight(int coverHeight) {
        this.coverHeight = coverHeight;
    }

    public int getTotalLineCount() {
        return totalLineCount;
    }

    public int getAnimFrameCount() {
        return animFrameCount;
    }

    public int getPaintVer() {
        return paintVer;
    }

    public void setPaintVer(int paintVer) {
        this.paintVer = paintVer;
    }

    @Override
    public int describeContents() {
        // Returns 0 because no file descriptors are written into the parcel.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Strings come first, then ints. A new field must be written and read at the same
        // position, otherwise every later read starts at the wrong offset.
        dest.writeString(this.imgPath);
        dest.writeString(this.orgPath);
        dest.writeString(this.orgWmPath);
        dest.writeString(this.noWmPath);
        dest.writeString(this.videoPath);
        dest.writeString(this.filePath);
        dest.writeInt(this.width);
        dest.writeInt(this.height);
        dest.writeInt(this.coverWidth);
        dest.writeInt(this.coverHeight);
        dest.writeInt(this.totalLineCount);
        dest.writeInt(this.animFrameCount);
        dest.writeInt(this.paintVer);
    }

    protected Picture(Parcel in) {
        this.imgPath = in.readString();
        this.orgPath = in.readString();
        this.orgWmPath = in.readString();
        this.noWmPath = in.readString();
        this.videoPath = in.readString();
        this.filePath = in.readString();
        this.width = in.readInt();
        this.height = in.readInt();
        this.coverWidth = in.readInt();
        this.coverHeight = in.readInt();
        this.totalLineCount = in.readInt();
        this.animFrameCount = in.readInt();
        this.paintVer = in.readInt();
    }

    /**
     * Found by reflection when Work calls readParcelable with Picture's class loader, so it must
     * stay public, static and named CREATOR.
     */
    public static final Creator<Picture> CREATOR = new Creator<Picture>() {
        @Override
        public Picture createFromParcel(Parcel source) {
            return new Picture(source);
        }

        @Override
        public Picture[] newArray(int size) {
            return new Picture[size];
        }
    };
}
