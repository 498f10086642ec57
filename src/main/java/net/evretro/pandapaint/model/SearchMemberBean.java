/*
 * Reads a list of matched users as DataBean items on top of the ResultBase fields. DataBean adds
 * no fields to BaseUser, but it has its own constructors and CREATOR, so parcelled items come back
 * as DataBean objects.
 */
package net.evretro.pandapaint.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.ArrayList;

import net.evretro.pandapaint.model.result.ResultBase;
import net.evretro.pandapaint.model.result.user.BaseUser;

/**
 * Reply of the fans/follows search (#104001, #104002).
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class SearchMemberBean extends ResultBase {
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
        public DataBean() {
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // Delegates wholly to BaseUser, so the Parcel layout is exactly BaseUser's.
            super.writeToParcel(dest, flags);
        }

        protected DataBean(Parcel in) {
            // Reads back what BaseUser wrote, in BaseUser's order, which must match the
            // writeToParcel above.
            super(in);
        }

        /**
         * Rebuilds each item as a DataBean through the protected Parcel constructor, and it makes
         * typed DataBean arrays.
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
