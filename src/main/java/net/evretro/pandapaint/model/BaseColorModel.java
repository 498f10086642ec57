/*
 * Palette card that travels both as Jackson JSON and as an Android Parcelable. Colours are stored
 * as signed ARGB ints. getLongColors converts them to unsigned values for the share payload, and
 * BaseColorsShareData.getIntColors turns them back. writeToParcel and the Parcel constructor must
 * keep the same field order.
 */
package net.evretro.pandapaint.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * A palette card: its colours (ARGB ints), kept as JSON by ColorPaletteManager.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class BaseColorModel implements Parcelable {
    private String cardID;
    private String title;
    /**
     * Packed ARGB ints: opaque colours are negative as ints, for example opaque white is -1.
     */
    private int[] colors;
    private long createTime;
    private boolean systemColor;
    private boolean defaultTag;

    /**
     * No-argument constructor that Jackson needs to create instances.
     */
    public BaseColorModel() {
    }

    public String getCardID() {
        return cardID;
    }

    public void setCardID(String cardID) {
        this.cardID = cardID;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int[] getColors() {
        return colors;
    }

    public void setColors(int[] colors) {
        this.colors = colors;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public boolean isSystemColor() {
        return systemColor;
    }

    public void setSystemColor(boolean systemColor) {
        this.systemColor = systemColor;
    }

    public boolean isDefaultTag() {
        return defaultTag;
    }

    public void setDefaultTag(boolean defaultTag) {
        this.defaultTag = defaultTag;
    }

    /** The colours as unsigned 32-bit values, the form the share payload carries. */
    @JsonIgnore
    public long[] getLongColors() {
        // A card without colours gives null rather than an empty array. Marked @JsonIgnore so the
        // stored JSON does not gain a longColors field.
        if (colors == null) {
            return null;
        }
        long[] result = new long[colors.length];
        for (int i = 0; i < colors.length; i++) {
            // Masking with 0xFFFFFFFFL keeps the 32 bits without sign extension, so -1 (opaque
            // white) becomes 4294967295.
            result[i] = colors[i] & 0xFFFFFFFFL;
        }
        return result;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.cardID);
        dest.writeString(this.title);
        // writeIntArray records the length, so a null array comes back as null from
        // createIntArray.
        dest.writeIntArray(this.colors);
        dest.writeLong(this.createTime);
        // Booleans travel as single bytes, and any non-zero byte is read back as true.
        dest.writeByte(this.systemColor ? (byte) 1 : (byte) 0);
        dest.writeByte(this.defaultTag ? (byte) 1 : (byte) 0);
    }

    /**
     * Reads fields in the order writeToParcel wrote them. A new field must take the same position
     * in both methods.
     */
    protected BaseColorModel(Parcel in) {
        this.cardID = in.readString();
        this.title = in.readString();
        this.colors = in.createIntArray();
        this.createTime = in.readLong();
        this.systemColor = in.readByte() != 0;
        this.defaultTag = in.readByte() != 0;
    }

    /**
     * Parcel uses CREATOR to rebuild instances, for example from Intent extras.
     */
    public static final Creator<BaseColorModel> CREATOR = new Creator<BaseColorModel>() {
        @Override
        public BaseColorModel createFromParcel(Parcel source) {
            return new BaseColorModel(source);
        }

        @Override
        public BaseColorModel[] newArray(int size) {
            return new BaseColorModel[size];
        }
    };
}
