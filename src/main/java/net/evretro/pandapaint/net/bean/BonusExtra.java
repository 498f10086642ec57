/*
 * Parcelable payload for a chat message that is either a red-envelope bonus or plain text.
 * Instances come from the Builder or from a Parcel. writeToParcel and the Parcel constructor move
 * the eleven fields in one shared order, and the static helpers test a msgType against the two
 * type constants.
 */
package net.evretro.pandapaint.net.bean;

import android.os.Parcel;
import android.os.Parcelable;

import net.evretro.pandapaint.StringDecoder;

/**
 * 红包消息
 */
public class BonusExtra implements Parcelable {

    public static final String TAG_BONUS = StringDecoder.decode("");

    public static final int TYPE_BONUS = 0;//RedEnvelope
    public static final int TYPE_TEXT = 1;

    /**
     * Values for bonusStatus; a Builder that never sets it leaves 0, which matches none of them.
     */
    public static final int STATUS_UNOPEN = 1;
    public static final int STATUS_OPEN = 2;
    public static final int STATUS_EXPIRED = 3;

    //消息类型 0表示红包 1表示文字
    public int msgType;
    public int senderId;
    public String senderName;
    public int receiverId;
    public String receiverName;
    public int bonusId;
    public int count;
    public String msg;
    public String senderAvatar;
    public String receiverAvatar;
    //红包状态
    public int bonusStatus;

    /**
     * 红包消息
     */
    public static boolean isBonusMsg(int msgType) {
        // Example: isBonusMsg(0) is true and isBonusMsg(1) is false.
        return TYPE_BONUS == msgType;
    }

    /**
     * 文字消息
     */
    public static boolean isTextMsg(int msgType) {
        return TYPE_TEXT == msgType;
    }


    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order must match the Parcel constructor field for field; moving or adding one
        // value on only one side shifts every value read after it.
        dest.writeInt(this.msgType);
        dest.writeInt(this.senderId);
        dest.writeString(this.senderName);
        dest.writeInt(this.receiverId);
        dest.writeString(this.receiverName);
        dest.writeInt(this.bonusId);
        dest.writeInt(this.count);
        dest.writeString(this.msg);
        dest.writeString(this.senderAvatar);
        dest.writeString(this.receiverAvatar);
        dest.writeInt(this.bonusStatus);
    }

    /**
     * Private, so outside this class an instance is made only through Builder.build or the
     * CREATOR; fields the Builder never set stay 0 or null.
     */
    private BonusExtra(Builder builder) {
        this.msgType = builder.msgType;
        this.senderId = builder.senderId;
        this.senderName = builder.senderName;
        this.receiverId = builder.receiverId;
        this.receiverName = builder.receiverName;
        this.bonusId = builder.bonusId;
        this.count = builder.count;
        this.msg = builder.msg;
        this.senderAvatar = builder.senderAvatar;
        this.receiverAvatar = builder.receiverAvatar;
        this.bonusStatus = builder.bonusStatus;
    }

    /**
     * Reads in exactly the order that writeToParcel wrote.
     */
    protected BonusExtra(Parcel in) {
        this.msgType = in.readInt();
        this.senderId = in.readInt();
        this.senderName = in.readString();
        this.receiverId = in.readInt();
        this.receiverName = in.readString();
        this.bonusId = in.readInt();
        this.count = in.readInt();
        this.msg = in.readString();
        this.senderAvatar = in.readString();
        this.receiverAvatar = in.readString();
        this.bonusStatus = in.readInt();
    }

    /**
     * Android looks up this static CREATOR to rebuild instances and arrays when unparcelling.
     */
    public static final Creator<BonusExtra> CREATOR = new Creator<BonusExtra>() {
        @Override
        public BonusExtra createFromParcel(Parcel source) {
            return new BonusExtra(source);
        }

        @Override
        public BonusExtra[] newArray(int size) {
            return new BonusExtra[size];
        }
    };

    /**
     * Each setter stores one value and returns the same builder for chaining. For example, new
     * Builder().msgType(TYPE_BONUS).bonusId(7).build() gives msgType 0 and bonusId 7, with the
     * other ints 0 and the strings null.
     */
    public static class Builder {
        private int msgType;
        private int senderId;
        private String senderName;
        private int receiverId;
        private String receiverName;
        private int bonusId;
        private int count;
        private String msg;
        private String senderAvatar;
        private String receiverAvatar;
        private int bonusStatus;

        public Builder msgType(int val) {
            this.msgType = val;
            return this;
        }

        public Builder senderId(int val) {
            this.senderId = val;
            return this;
        }

        public Builder senderName(String val) {
            this.senderName = val;
            return this;
        }

        public Builder receiverId(int val) {
            this.receiverId = val;
            return this;
        }

        public Builder receiverName(String val) {
            this.receiverName = val;
            return this;
        }

        public Builder bonusId(int val) {
            this.bonusId = val;
            return this;
        }

        public Builder count(int val) {
            this.count = val;
            return this;
        }

        public Builder msg(String val) {
            this.msg = val;
            return this;
        }

        public Builder senderAvatar(String val) {
            this.senderAvatar = val;
            return this;
        }

        public Builder receiverAvatar(String val) {
            this.receiverAvatar = val;
            return this;
        }

        public Builder bonusStatus(int val) {
            this.bonusStatus = val;
            return this;
        }

        /**
         * Every call makes a new BonusExtra from the builder's current values, so one builder can
         * produce several instances.
         */
        public BonusExtra build() {
            return new BonusExtra(this);
        }
    }
}
