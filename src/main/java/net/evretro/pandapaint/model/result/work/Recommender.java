/*
 * Holds the id, nickname and avatar string of the user who passed a work into a feed, filled by
 * Jackson from JSON or rebuilt from a Parcel. Work stores one of these and writes it with
 * writeParcelable, so it may be null there.
 */
package net.evretro.pandapaint.model.result.work;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * The user who recommended (shared) a work in a feed.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Recommender implements Parcelable {
    private int id;
    private String nick;
    private String avatar;

    public Recommender() {
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getNick() {
        return nick;
    }

    public void setNick(String nick) {
        this.nick = nick;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order is id, nick, avatar; Recommender(Parcel) must read the same three values in
        // the same order.
        dest.writeInt(this.id);
        dest.writeString(this.nick);
        dest.writeString(this.avatar);
    }

    protected Recommender(Parcel in) {
        this.id = in.readInt();
        this.nick = in.readString();
        this.avatar = in.readString();
    }

    /**
     * Found through Recommender's class loader when Work calls readParcelable.
     */
    public static final Creator<Recommender> CREATOR = new Creator<Recommender>() {
        @Override
        public Recommender createFromParcel(Parcel source) {
            return new Recommender(source);
        }

        @Override
        public Recommender[] newArray(int size) {
            return new Recommender[size];
        }
    };
}
