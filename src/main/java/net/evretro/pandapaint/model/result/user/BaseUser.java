/*
 * Holds the user fields the backend embeds in other objects, read by Jackson and passed between
 * components as a Parcelable. HHUser extends it and appends its own fields after these.
 * writeToParcel and the Parcel constructor must list the twelve fields in the same order.
 * combineProfile merges fetched profile entries into the profile list in place, keyed by entry
 * type.
 */
package net.evretro.pandapaint.model.result.user;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.ArrayList;

/**
 * A user as the backend sends it inside works, comments, lists and messages.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class BaseUser implements Parcelable {
    private int id;
    private String nick;
    /** the display name (nick or real name) the server resolves */
    private String realName;
    private String avatar;
    /** 0 male, 1 female */
    private int sex;
    private int level;
    private int vipId;
    /** 0 none, 1 and 2 certified kinds */
    private int certificationSig;
    /** 0 none, 1 I follow, 2 mutual, 3 follows me */
    private int isFollow;
    private int isBlack;
    /** 2 special (masked) user */
    private int maskState;
    /**
     * Null until the JSON has a profile field or combineProfile creates the list.
     */
    private ArrayList<HHUser.UserPrivateItem> profile;

    /**
     * Used by Jackson, and called implicitly by HHUser's no-argument constructor.
     */
    public BaseUser() {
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

    public String getRealName() {
        return realName;
    }

    public void setRealName(String realName) {
        this.realName = realName;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public int getSex() {
        return sex;
    }

    public void setSex(int sex) {
        this.sex = sex;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public int getVipId() {
        return vipId;
    }

    public void setVipId(int vipId) {
        this.vipId = vipId;
    }

    public int getCertificationSig() {
        return certificationSig;
    }

    public void setCertificationSig(int certificationSig) {
        this.certificationSig = certificationSig;
    }

    public int getIsFollow() {
        return isFollow;
    }

    public void setIsFollow(int isFollow) {
        this.isFollow = isFollow;
    }

    public int getIsBlack() {
        return isBlack;
    }

    public void setIsBlack(int isBlack) {
        this.isBlack = isBlack;
    }

    public int getMaskState() {
        return maskState;
    }

    public void setMaskState(int maskState) {
        this.maskState = maskState;
    }

    public ArrayList<HHUser.UserPrivateItem> getProfile() {
        return profile;
    }

    public void setProfile(ArrayList<HHUser.UserPrivateItem> profile) {
        this.profile = profile;
    }

    /** Takes profile entries the server sent (api/user/getOtherProfiles): each replaces the entry of its type. */
    public void combineProfile(ArrayList<HHUser.UserPrivateItem> items) {
        // A null argument changes nothing, even when profile itself is still null.
        if (items == null) {
            return;
        }
        if (profile == null) {
            profile = new ArrayList<>();
        }
        for (HHUser.UserPrivateItem item : items) {
            // Null incoming entries are skipped. Null slots already in profile are passed over and
            // kept.
            if (item == null) {
                continue;
            }
            boolean replaced = false;
            for (int i = 0; i < profile.size(); i++) {
                if (profile.get(i) != null && profile.get(i).getType() == item.getType()) {
                    profile.set(i, item);
                    replaced = true;
                    // Only the first entry of a matching type is replaced, so if profile already
                    // holds two entries of one type, the later one stays.
                    break;
                }
            }
            if (!replaced) {
                // Entries with unmatched types go to the end, so earlier entries keep their
                // positions.
                profile.add(item);
            }
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.id);
        dest.writeString(this.nick);
        dest.writeString(this.realName);
        dest.writeString(this.avatar);
        dest.writeInt(this.sex);
        dest.writeInt(this.level);
        dest.writeInt(this.vipId);
        dest.writeInt(this.certificationSig);
        dest.writeInt(this.isFollow);
        dest.writeInt(this.isBlack);
        dest.writeInt(this.maskState);
        // writeTypedList accepts a null list, and createTypedArrayList reads it back as null, so
        // an absent profile survives the round trip.
        dest.writeTypedList(this.profile);
    }

    /**
     * Protected so HHUser's Parcel constructor can call it first, consuming exactly the slots
     * BaseUser.writeToParcel wrote.
     */
    protected BaseUser(Parcel in) {
        this.id = in.readInt();
        this.nick = in.readString();
        this.realName = in.readString();
        this.avatar = in.readString();
        this.sex = in.readInt();
        this.level = in.readInt();
        this.vipId = in.readInt();
        this.certificationSig = in.readInt();
        this.isFollow = in.readInt();
        this.isBlack = in.readInt();
        this.maskState = in.readInt();
        this.profile = in.createTypedArrayList(HHUser.UserPrivateItem.CREATOR);
    }

    /**
     * Builds a plain BaseUser. HHUser declares its own CREATOR, which readParcelable picks by the
     * recorded class name.
     */
    public static final Creator<BaseUser> CREATOR = new Creator<BaseUser>() {
        @Override
        public BaseUser createFromParcel(Parcel source) {
            return new BaseUser(source);
        }

        @Override
        public BaseUser[] newArray(int size) {
            return new BaseUser[size];
        }
    };
}
