/*
 * Decodes the lottery reply into a list of DataBean entries, each a BaseUser extended with the
 * comment's text and time. Entries also travel through Android Parcels. DataBean writes the
 * BaseUser part first and then its two strings, and its Parcel constructor reads them back in that
 * same order.
 */
package net.evretro.pandapaint.net.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.ArrayList;

import net.evretro.pandapaint.model.result.ResultBase;
import net.evretro.pandapaint.model.result.user.BaseUser;

/**
 * Reply of #103007: the users a comment lottery picked, with their comments.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class LotteryBean extends ResultBase {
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

    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class DataBean extends BaseUser {
        private String content;
        private String createTime;

        public DataBean() {
        }

        public String getContent() {
            return content;
        }

        public void setContent(String content) {
            this.content = content;
        }

        public String getCreateTime() {
            return createTime;
        }

        public void setCreateTime(String createTime) {
            this.createTime = createTime;
        }

        /**
         * super.writeToParcel must run first, because the Parcel constructor calls super(in)
         * before reading content and createTime. Writing these strings earlier would make BaseUser
         * read them as its own fields.
         */
        @Override
        public void writeToParcel(Parcel dest, int flags) {
            super.writeToParcel(dest, flags);
            dest.writeString(this.content);
            dest.writeString(this.createTime);
        }

        protected DataBean(Parcel in) {
            super(in);
            this.content = in.readString();
            this.createTime = in.readString();
        }

        /**
         * Hides BaseUser.CREATOR, so unparceling through DataBean.CREATOR yields a DataBean with
         * the comment fields rather than a bare BaseUser.
         */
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
