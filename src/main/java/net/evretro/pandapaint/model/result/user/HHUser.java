/*
 * Extends BaseUser with the profile text, counts, VIP data, gifts and medals of a full profile,
 * and continues the Parcelable chain. writeToParcel calls super first and then appends its own
 * twenty-three fields. The Parcel constructor reads them in the same order after super(in) has
 * consumed the BaseUser part. Two nested Parcelable beans complete it: UserPrivateItem, the
 * type/value pair that BaseUser.combineProfile merges, and VipPackage, held in vipPackage. Gifts
 * and medals are written as typed lists and rebuilt with GiftItem.CREATOR and MedalBean.CREATOR.
 */
package net.evretro.pandapaint.model.result.user;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.ArrayList;

import net.evretro.pandapaint.model.GiftItem;
import net.evretro.pandapaint.net.bean.MedalBean;

/**
 * A user's full profile (api/user/getPerson and the home page).
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class HHUser extends BaseUser {
    /**
     * Account creation time as the server's string; no date parsing is done here.
     */
    private String createTime;
    private String addr;
    private String instruction;
    private String phone;
    private String zone;
    private String backgroundUrl;
    private String certificationDes;
    private int srcType;
    private int fansCount;
    private int attentionCount;
    private int worksCount;
    private int factionCount;
    private int paintAlbumCount;
    private int giftCount;
    /**
     * A separate field from the medal list, and nothing here keeps the two in step.
     */
    private int medalGettedCount;
    private int isFrost;
    private int identityLevel;
    /**
     * Separate from BaseUser.vipId and from vipPackage's vipLevel; all three are stored as sent
     * and never compared here.
     */
    private int vipLevel;
    /**
     * VIP start and expiry stay raw strings; no date comparison is done in this class.
     */
    private String vipStartTime;
    private String vipExpireTime;
    /**
     * May be null: writeParcelable records a null marker and readParcelable returns null for it.
     */
    private VipPackage vipPackage;
    private ArrayList<GiftItem> gifts;
    private ArrayList<MedalBean> medal;

    /**
     * Needed by Jackson. It runs BaseUser's no-argument constructor, so profile and every other
     * reference field start null.
     */
    public HHUser() {
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public String getAddr() {
        return addr;
    }

    public void setAddr(String addr) {
        this.addr = addr;
    }

    public String getInstruction() {
        return instruction;
    }

    public void setInstruction(String instruction) {
        this.instruction = instruction;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getZone() {
        return zone;
    }

    public void setZone(String zone) {
        this.zone = zone;
    }

    public String getBackgroundUrl() {
        return backgroundUrl;
    }

    public void setBackgroundUrl(String backgroundUrl) {
        this.backgroundUrl = backgroundUrl;
    }

    public String getCertificationDes() {
        return certificationDes;
    }

    public void setCertificationDes(String certificationDes) {
        this.certificationDes = certificationDes;
    }

    public int getSrcType() {
        return srcType;
    }

    public void setSrcType(int srcType) {
        this.srcType = srcType;
    }

    public int getFansCount() {
        return fansCount;
    }

    public void setFansCount(int fansCount) {
        this.fansCount = fansCount;
    }

    public int getAttentionCount() {
        return attentionCount;
    }

    public void setAttentionCount(int attentionCount) {
        this.attentionCount = attentionCount;
    }

    public int getWorksCount() {
        return worksCount;
    }

    public void setWorksCount(int worksCount) {
        this.worksCount = worksCount;
    }

    public int getFactionCount() {
        return factionCount;
    }

    public void setFactionCount(int factionCount) {
        this.factionCount = factionCount;
    }

    public int getPaintAlbumCount() {
        return paintAlbumCount;
    }

    public void setPaintAlbumCount(int paintAlbumCount) {
        this.paintAlbumCount = paintAlbumCount;
    }

    public int getGiftCount() {
        return giftCount;
    }

    public void setGiftCount(int giftCount) {
        this.giftCount = giftCount;
    }

    public int getMedalGettedCount() {
        return medalGettedCount;
    }

    public void setMedalGettedCount(int medalGettedCount) {
        this.medalGettedCount = medalGettedCount;
    }

    public int getIsFrost() {
        return isFrost;
    }

    public void setIsFrost(int isFrost) {
        this.isFrost = isFrost;
    }

    public int getIdentityLevel() {
        return identityLevel;
    }

    public void setIdentityLevel(int identityLevel) {
        this.identityLevel = identityLevel;
    }

    public int getVipLevel() {
        return vipLevel;
    }

    public void setVipLevel(int vipLevel) {
        this.vipLevel = vipLevel;
    }

    public String getVipStartTime() {
        return vipStartTime;
    }

    public void setVipStartTime(String vipStartTime) {
        this.vipStartTime = vipStartTime;
    }

    public String getVipExpireTime() {
        return vipExpireTime;
    }

    public void setVipExpireTime(String vipExpireTime) {
        this.vipExpireTime = vipExpireTime;
    }

    public VipPackage getVipPackage() {
        return vipPackage;
    }

    public void setVipPackage(VipPackage vipPackage) {
        this.vipPackage = vipPackage;
    }

    public ArrayList<GiftItem> getGifts() {
        return gifts;
    }

    public void setGifts(ArrayList<GiftItem> gifts) {
        this.gifts = gifts;
    }

    public ArrayList<MedalBean> getMedal() {
        return medal;
    }

    public void setMedal(ArrayList<MedalBean> medal) {
        this.medal = medal;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Must come first: the Parcel constructor calls super(in) before reading any HHUser field,
        // so the BaseUser slots lead the parcel.
        super.writeToParcel(dest, flags);
        dest.writeString(this.createTime);
        dest.writeString(this.addr);
        dest.writeString(this.instruction);
        dest.writeString(this.phone);
        dest.writeString(this.zone);
        dest.writeString(this.backgroundUrl);
        dest.writeString(this.certificationDes);
        dest.writeInt(this.srcType);
        dest.writeInt(this.fansCount);
        dest.writeInt(this.attentionCount);
        dest.writeInt(this.worksCount);
        dest.writeInt(this.factionCount);
        dest.writeInt(this.paintAlbumCount);
        dest.writeInt(this.giftCount);
        dest.writeInt(this.medalGettedCount);
        dest.writeInt(this.isFrost);
        dest.writeInt(this.identityLevel);
        dest.writeInt(this.vipLevel);
        dest.writeString(this.vipStartTime);
        dest.writeString(this.vipExpireTime);
        // Writes VipPackage's class name and fields, or a null marker when there is no package.
        dest.writeParcelable(this.vipPackage, flags);
        // Typed lists carry no class name per item. Each element is written by its own
        // writeToParcel and read back through the CREATOR passed in, so elements come back as
        // exactly that type.
        dest.writeTypedList(this.gifts);
        dest.writeTypedList(this.medal);
    }

    protected HHUser(Parcel in) {
        // Consumes the twelve BaseUser fields, so the reads below start at createTime, the first
        // field HHUser writes.
        super(in);
        this.createTime = in.readString();
        this.addr = in.readString();
        this.instruction = in.readString();
        this.phone = in.readString();
        this.zone = in.readString();
        this.backgroundUrl = in.readString();
        this.certificationDes = in.readString();
        this.srcType = in.readInt();
        this.fansCount = in.readInt();
        this.attentionCount = in.readInt();
        this.worksCount = in.readInt();
        this.factionCount = in.readInt();
        this.paintAlbumCount = in.readInt();
        this.giftCount = in.readInt();
        this.medalGettedCount = in.readInt();
        this.isFrost = in.readInt();
        this.identityLevel = in.readInt();
        this.vipLevel = in.readInt();
        this.vipStartTime = in.readString();
        this.vipExpireTime = in.readString();
        // The class loader finds VipPackage's CREATOR from the recorded class name.
        this.vipPackage = in.readParcelable(VipPackage.class.getClassLoader());
        this.gifts = in.createTypedArrayList(GiftItem.CREATOR);
        this.medal = in.createTypedArrayList(MedalBean.CREATOR);
    }

    /**
     * Hides BaseUser.CREATOR. When a parcel names HHUser, Android uses this field and rebuilds the
     * object with all of its fields.
     */
    public static final Creator<HHUser> CREATOR = new Creator<HHUser>() {
        @Override
        public HHUser createFromParcel(Parcel source) {
            return new HHUser(source);
        }

        @Override
        public HHUser[] newArray(int size) {
            return new HHUser[size];
        }
    };

    /**
     * One profile extension entry (api/user/getOtherProfiles, upsertUserExt): type 5-9 privacy, 16 youth password, 17 youth lock.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class UserPrivateItem implements Parcelable {
        /**
         * The key BaseUser.combineProfile matches on; there, the first entry of an equal type is
         * replaced.
         */
        private int type;
        /**
         * Kept as a string for every type; nothing here parses it.
         */
        private String val;

        /**
         * Used by Jackson; the Parcel constructor is the other way to build one.
         */
        public UserPrivateItem() {
        }

        public int getType() {
            return type;
        }

        public void setType(int type) {
            this.type = type;
        }

        public String getVal() {
            return val;
        }

        public void setVal(String val) {
            this.val = val;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // Type, then value; the Parcel constructor reads them in this order.
            dest.writeInt(this.type);
            dest.writeString(this.val);
        }

        protected UserPrivateItem(Parcel in) {
            this.type = in.readInt();
            this.val = in.readString();
        }

        /**
         * BaseUser's Parcel constructor passes this CREATOR to createTypedArrayList to rebuild the
         * profile list.
         */
        public static final Creator<UserPrivateItem> CREATOR = new Creator<UserPrivateItem>() {
            @Override
            public UserPrivateItem createFromParcel(Parcel source) {
                return new UserPrivateItem(source);
            }

            @Override
            public UserPrivateItem[] newArray(int size) {
                return new UserPrivateItem[size];
            }
        };
    }

    /**
     * Nested bean for a user's VIP package: an id, a name, a vipLevel and multiPic, an int sent by
     * the server. HHUser parcels it with writeParcelable, so its class name goes into the parcel
     * ahead of these four fields.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class VipPackage implements Parcelable {
        private int id;
        private String name;
        private int vipLevel;
        /**
         * An int as sent by the server; nothing here limits it to 0 or 1.
         */
        private int multiPic;

        public VipPackage() {
        }

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public int getVipLevel() {
            return vipLevel;
        }

        public void setVipLevel(int vipLevel) {
            this.vipLevel = vipLevel;
        }

        public int getMultiPic() {
            return multiPic;
        }

        public void setMultiPic(int multiPic) {
            this.multiPic = multiPic;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(this.id);
            dest.writeString(this.name);
            dest.writeInt(this.vipLevel);
            dest.writeInt(this.multiPic);
        }

        protected VipPackage(Parcel in) {
            this.id = in.readInt();
            this.name = in.readString();
            this.vipLevel = in.readInt();
            this.multiPic = in.readInt();
        }

        /**
         * Looked up by readParcelable when the parcel names VipPackage.
         */
        public static final Creator<VipPackage> CREATOR = new Creator<VipPackage>() {
            @Override
            public VipPackage createFromParcel(Parcel source) {
                return new VipPackage(source);
            }

            @Override
            public VipPackage[] newArray(int size) {
                // Only sizes the array; its slots start null.
                return new VipPackage[size];
            }
        };
    }
}
