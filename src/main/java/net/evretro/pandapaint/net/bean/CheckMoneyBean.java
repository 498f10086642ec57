/*
 * Response model whose data object holds an account's money amount, real name, two rates and three
 * yes/no setup flags. The nested DataBean implements Parcelable, so it can be put into a Bundle or
 * Intent on its own.
 */
package net.evretro.pandapaint.net.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import net.evretro.pandapaint.model.result.ResultBase;

@JsonIgnoreProperties(ignoreUnknown = true)
public class CheckMoneyBean extends ResultBase {

    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class DataBean implements Parcelable{

        private float money;
        private String realName;
        private float rmbRate;
        private int worldCoinRate;
        private boolean isWxBinded;
        private boolean isPayPwdSeted;
        private boolean isPhoneSeted;

        /**
         * Explicit no-arg constructor, needed because the Parcel constructor below would otherwise
         * leave the class without one.
         */
        public DataBean() {
        }

        /**
         * The name is lowercase after get, yet bean introspection still names the property money.
         */
        public float getmoney() {
            return money;
        }

        public void setmoney(float money) {
            this.money = money;
        }

        public String getRealName() {
            return realName;
        }

        public void setRealName(String realName) {
            this.realName = realName;
        }

        public float getRmbRate() {
            return rmbRate;
        }

        public void setRmbRate(float rmbRate) {
            this.rmbRate = rmbRate;
        }

        public int getWorldCoinRate() {
            return worldCoinRate;
        }

        public void setWorldCoinRate(int worldCoinRate) {
            this.worldCoinRate = worldCoinRate;
        }

        /**
         * Jackson strips is from this getter and yields the property isWxBinded, which equals the
         * field name that Gson uses.
         */
        public boolean isIsWxBinded() {
            return isWxBinded;
        }

        public void setIsWxBinded(boolean isWxBinded) {
            this.isWxBinded = isWxBinded;
        }

        public boolean isIsPayPwdSeted() {
            return isPayPwdSeted;
        }

        public void setIsPayPwdSeted(boolean isPayPwdSeted) {
            this.isPayPwdSeted = isPayPwdSeted;
        }

        public boolean isIsPhoneSeted() {
            return isPhoneSeted;
        }

        public void setIsPhoneSeted(boolean isPhoneSeted) {
            this.isPhoneSeted = isPhoneSeted;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // The order must match the Parcel constructor. The floats, the string and the int go
            // first, then each boolean as one byte, 1 for true and 0 for false.
            dest.writeFloat(this.money);
            dest.writeString(this.realName);
            dest.writeFloat(this.rmbRate);
            dest.writeInt(this.worldCoinRate);
            dest.writeByte(this.isWxBinded ? (byte) 1 : (byte) 0);
            dest.writeByte(this.isPayPwdSeted ? (byte) 1 : (byte) 0);
            dest.writeByte(this.isPhoneSeted ? (byte) 1 : (byte) 0);
        }

        protected DataBean(Parcel in) {
            this.money = in.readFloat();
            this.realName = in.readString();
            this.rmbRate = in.readFloat();
            this.worldCoinRate = in.readInt();
            // Any nonzero byte reads as true, so a written 1 restores true.
            this.isWxBinded = in.readByte() != 0;
            this.isPayPwdSeted = in.readByte() != 0;
            this.isPhoneSeted = in.readByte() != 0;
        }

        /**
         * Used by Android to recreate DataBean objects and arrays from a Parcel.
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
