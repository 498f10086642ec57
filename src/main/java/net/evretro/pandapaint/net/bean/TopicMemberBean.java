/*
 * Decodes a page of topic members, each DataBean holding a role level, a title and a nested
 * BaseUser. DataBean is also Parcelable. writeToParcel and the protected Parcel constructor handle
 * level, title and user in that order, with the user written as a self-describing Parcelable.
 */
package net.evretro.pandapaint.net.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.ArrayList;

import net.evretro.pandapaint.model.result.ResultBase;
import net.evretro.pandapaint.model.result.user.BaseUser;

/**
 * Reply of #101016: a page of a topic's members.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class TopicMemberBean extends ResultBase {
    /**
     * Null when the reply has no data key.
     */
    private ArrayList<DataBean> data;

    public ArrayList<DataBean> getData() {
        return data;
    }

    public void setData(ArrayList<DataBean> data) {
        this.data = data;
    }

    /**
     * A topic member: level 1 member, 2 admin, 3 owner; title is the shown role name.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class DataBean implements Parcelable {
        private int level;
        private String title;
        private BaseUser user;

        public DataBean() {
        }

        public int getLevel() {
            return level;
        }

        public void setLevel(int level) {
            this.level = level;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public BaseUser getUser() {
            return user;
        }

        public void setUser(BaseUser user) {
            this.user = user;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(this.level);
            dest.writeString(this.title);
            // writeParcelable records the object's class name before its fields. A null user is
            // written as a null marker, so it reads back as null.
            dest.writeParcelable(this.user, flags);
        }

        protected DataBean(Parcel in) {
            this.level = in.readInt();
            this.title = in.readString();
            // readParcelable uses BaseUser's class loader to find the written class by name and
            // its CREATOR. It must stay the third read to match the write order.
            this.user = in.readParcelable(BaseUser.class.getClassLoader());
        }

        public static final Creator<DataBean> CREATOR = new Creator<DataBean>() {
            @Override
            public DataBean createFromParcel(Parcel source) {
                return new DataBean(source);
            }

            @Override
            public DataBean[] newArray(int size) {
                return new DataBean[size];
            }
        };
    }
}
