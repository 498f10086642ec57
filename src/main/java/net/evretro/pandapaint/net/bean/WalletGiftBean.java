/*
 * Maps a reply listing the users who gave gifts: ResultBase supplies the common result fields and
 * data holds one DataBean per giver. Each DataBean adds the coins spent to the user fields it
 * inherits from BaseUser and extends that class's Parcelable form, so a giver can be written into
 * an Android Parcel and read back as a DataBean.
 */
package net.evretro.pandapaint.net.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.ArrayList;

import net.evretro.pandapaint.model.result.ResultBase;
import net.evretro.pandapaint.model.result.user.BaseUser;

@JsonIgnoreProperties(ignoreUnknown = true)
public class WalletGiftBean extends ResultBase {
    private ArrayList<DataBean> data;

    public ArrayList<DataBean> getData() {
        return data;
    }

    public void setData(ArrayList<DataBean> data) {
        this.data = data;
    }

    /**
     * A user who gave gifts, with the coins spent.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class DataBean extends BaseUser {
        private int costMoney;

        public DataBean() {
        }

        public int getCostMoney() {
            return costMoney;
        }

        public void setCostMoney(int costMoney) {
            this.costMoney = costMoney;
        }

        /**
         * The BaseUser fields are written first and costMoney last; the Parcel constructor below
         * reads in the same order, so a field added to one must be added to the other at the same
         * place.
         */
        @Override
        public void writeToParcel(Parcel dest, int flags) {
            super.writeToParcel(dest, flags);
            dest.writeInt(this.costMoney);
        }

        protected DataBean(Parcel in) {
            super(in);
            this.costMoney = in.readInt();
        }

        /**
         * Android looks up this static CREATOR to rebuild a DataBean from a Parcel; it delegates
         * to the Parcel constructor.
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
