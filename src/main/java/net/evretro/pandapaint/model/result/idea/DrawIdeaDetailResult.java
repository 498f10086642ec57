/*
 * Wraps an idea detail reply: the envelope plus DrawIdeaDetail, which pairs a DrawIdea with the
 * subscribe flag and the author's admin level. The detail is Parcelable so it can be handed
 * between components. Its nested idea is parcelled through DrawIdea's own CREATOR, chosen by the
 * class name that writeParcelable records.
 */
package net.evretro.pandapaint.model.result.idea;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import net.evretro.pandapaint.model.result.ResultBase;

/**
 * Reply of #106004: an idea with whether the user subscribed it.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class DrawIdeaDetailResult extends ResultBase {
    /**
     * Only this inner detail is Parcelable; the envelope's status and msg are not carried along
     * with it.
     */
    private DrawIdeaDetail data;

    public DrawIdeaDetail getData() {
        return data;
    }

    public void setData(DrawIdeaDetail data) {
        this.data = data;
    }

    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class DrawIdeaDetail implements Parcelable {
        private DrawIdea idea;
        private boolean subscribe;
        private int authorAdminLevel;

        public DrawIdeaDetail() {
        }

        public DrawIdea getIdea() {
            return idea;
        }

        public void setIdea(DrawIdea idea) {
            this.idea = idea;
        }

        public boolean isSubscribe() {
            return subscribe;
        }

        public void setSubscribe(boolean subscribe) {
            this.subscribe = subscribe;
        }

        public int getAuthorAdminLevel() {
            return authorAdminLevel;
        }

        public void setAuthorAdminLevel(int authorAdminLevel) {
            this.authorAdminLevel = authorAdminLevel;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeParcelable(this.idea, flags);
            // Stored as one byte, 1 for true and 0 for false. The constructor turns any nonzero
            // byte back into true.
            dest.writeByte(this.subscribe ? (byte) 1 : (byte) 0);
            dest.writeInt(this.authorAdminLevel);
        }

        /**
         * Reads in the order writeToParcel writes: the idea, then the subscribe byte, then the
         * admin level.
         */
        protected DrawIdeaDetail(Parcel in) {
            this.idea = in.readParcelable(DrawIdea.class.getClassLoader());
            this.subscribe = in.readByte() != 0;
            this.authorAdminLevel = in.readInt();
        }

        public static final Creator<DrawIdeaDetail> CREATOR = new Creator<DrawIdeaDetail>() {
            @Override
            public DrawIdeaDetail createFromParcel(Parcel source) {
                return new DrawIdeaDetail(source);
            }

            @Override
            public DrawIdeaDetail[] newArray(int size) {
                return new DrawIdeaDetail[size];
            }
        };
    }
}
