/*
 * Extends BaseUser with the number of strokes a painter added, and Work carries a list of these
 * for multi-player paintings. It is built from JSON with unknown keys skipped, or rebuilt from a
 * Parcel through CREATOR.
 */
package net.evretro.pandapaint.model.result.user;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * A co-painter of a multi-player work with the number of strokes painted.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class TeaUser extends BaseUser {
    private int paintCount;

    public TeaUser() {
    }

    public int getPaintCount() {
        return paintCount;
    }

    public void setPaintCount(int paintCount) {
        this.paintCount = paintCount;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // The int follows the base fields, matching the read in TeaUser(Parcel) that runs after
        // super(in).
        dest.writeInt(this.paintCount);
    }

    protected TeaUser(Parcel in) {
        super(in);
        this.paintCount = in.readInt();
    }

    public static final Creator<TeaUser> CREATOR = new Creator<TeaUser>() {
        @Override
        public TeaUser createFromParcel(Parcel source) {
            return new TeaUser(source);
        }

        @Override
        public TeaUser[] newArray(int size) {
            return new TeaUser[size];
        }
    };
}
