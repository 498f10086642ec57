/*
 * Decodes topic list pages: Jackson fills data with DataBean entries and pageIndex with the cursor
 * text, skipping unknown keys at both levels. Each DataBean also moves between Android components
 * as a Parcelable. writeToParcel and the protected Parcel constructor must handle the same fields
 * in the same order, including the nested notice and member lists and the client-only selected
 * flag. That flag is kept out of JSON by @JsonIgnore yet still goes into the Parcel, so a
 * selection survives parceling but is never part of the JSON.
 */
package net.evretro.pandapaint.net.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.ArrayList;
import java.util.List;

import net.evretro.pandapaint.model.result.ResultBase;
import net.evretro.pandapaint.model.result.user.BaseUser;

/**
 * Reply of the topic lists (#101001 list, #101009 search, subscribed...): a page of topics with the next page cursor.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class TopicBean extends ResultBase {
    /**
     * Null when the reply has no data key; an empty JSON array gives an empty list.
     */
    private List<DataBean> data;
    /**
     * Kept as a string so the cursor is held exactly as the server sent it.
     */
    private String pageIndex;

    public List<DataBean> getData() {
        return data;
    }

    public void setData(List<DataBean> data) {
        this.data = data;
    }

    public String getPageIndex() {
        return pageIndex;
    }

    public void setPageIndex(String pageIndex) {
        this.pageIndex = pageIndex;
    }

    /**
     * A topic (faction). level: the user's role in it (0 none, 1 member, 2 admin, 3 owner); type > 1 a system topic.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class DataBean implements Parcelable {
        private int id;
        private String name;
        private String description;
        private String coverUrl;
        private int creator;
        /**
         * A single string, not a list; any splitting is left to callers.
         */
        private String admins;
        /**
         * type and status are stored as raw ints; nothing here checks their range.
         */
        private int type;
        private int status;
        private int orderSeq;
        private int defaultTab;
        private int level;
        private int minLimitLevel;
        /**
         * The JSON key follows the accessor spelling needSubsribe. Correcting the spelling in the
         * field or accessors would change the key Jackson expects.
         */
        private int needSubsribe;
        /**
         * The counts default to 0 when their keys are missing.
         */
        private int memberCount;
        private int workCount;
        private int readCount;
        private int unreadCount;
        /**
         * Jackson names the property after the accessors isIsToped and setIsToped, giving the JSON
         * key isToped; the same holds for isBoutique.
         */
        private boolean isToped;
        private boolean isBoutique;
        /**
         * notices and members stay null when the reply omits them, and the Parcel round trip keeps
         * that null rather than turning it into an empty list.
         */
        private ArrayList<TopicNoticeBean> notices;
        private ArrayList<BaseUser> members;
        @JsonIgnore
        private boolean selected;

        public DataBean() {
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

        public String getDescription() {
            return description;
        }

        public void setDescription(String description) {
            this.description = description;
        }

        public String getCoverUrl() {
            return coverUrl;
        }

        public void setCoverUrl(String coverUrl) {
            this.coverUrl = coverUrl;
        }

        public int getCreator() {
            return creator;
        }

        public void setCreator(int creator) {
            this.creator = creator;
        }

        public String getAdmins() {
            return admins;
        }

        public void setAdmins(String admins) {
            this.admins = admins;
        }

        public int getType() {
            return type;
        }

        public void setType(int type) {
            this.type = type;
        }

        public int getStatus() {
            return status;
        }

        public void setStatus(int status) {
            this.status = status;
        }

        public int getOrderSeq() {
            return orderSeq;
        }

        public void setOrderSeq(int orderSeq) {
            this.orderSeq = orderSeq;
        }

        public int getDefaultTab() {
            return defaultTab;
        }

        public void setDefaultTab(int defaultTab) {
            this.defaultTab = defaultTab;
        }

        public int getLevel() {
            return level;
        }

        public void setLevel(int level) {
            this.level = level;
        }

        public int getMinLimitLevel() {
            return minLimitLevel;
        }

        public void setMinLimitLevel(int minLimitLevel) {
            this.minLimitLevel = minLimitLevel;
        }

        public int getNeedSubsribe() {
            return needSubsribe;
        }

        public void setNeedSubsribe(int needSubsribe) {
            this.needSubsribe = needSubsribe;
        }

        public int getMemberCount() {
            return memberCount;
        }

        public void setMemberCount(int memberCount) {
            this.memberCount = memberCount;
        }

        public int getWorkCount() {
            return workCount;
        }

        public void setWorkCount(int workCount) {
            this.workCount = workCount;
        }

        public int getReadCount() {
            return readCount;
        }

        public void setReadCount(int readCount) {
            this.readCount = readCount;
        }

        public int getUnreadCount() {
            return unreadCount;
        }

        public void setUnreadCount(int unreadCount) {
            this.unreadCount = unreadCount;
        }

        public boolean isIsToped() {
            return isToped;
        }

        public void setIsToped(boolean isToped) {
            this.isToped = isToped;
        }

        public boolean isIsBoutique() {
            return isBoutique;
        }

        public void setIsBoutique(boolean isBoutique) {
            this.isBoutique = isBoutique;
        }

        public ArrayList<TopicNoticeBean> getNotices() {
            return notices;
        }

        public void setNotices(ArrayList<TopicNoticeBean> notices) {
            this.notices = notices;
        }

        public ArrayList<BaseUser> getMembers() {
            return members;
        }

        public void setMembers(ArrayList<BaseUser> members) {
            this.members = members;
        }

        @JsonIgnore
        public boolean isSelected() {
            return selected;
        }

        @JsonIgnore
        public void setSelected(boolean selected) {
            this.selected = selected;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        /**
         * Writes every field in a fixed order that the Parcel constructor mirrors line for line,
         * since Parcel stores no field names. Many neighbours are both ints, so a mismatch fails
         * silently. For example, swapping only the workCount and readCount lines here would load
         * each count into the other field.
         */
        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(this.id);
            dest.writeString(this.name);
            dest.writeString(this.description);
            dest.writeString(this.coverUrl);
            dest.writeInt(this.creator);
            dest.writeString(this.admins);
            dest.writeInt(this.type);
            dest.writeInt(this.status);
            dest.writeInt(this.orderSeq);
            dest.writeInt(this.defaultTab);
            dest.writeInt(this.level);
            dest.writeInt(this.minLimitLevel);
            dest.writeInt(this.needSubsribe);
            dest.writeInt(this.memberCount);
            dest.writeInt(this.workCount);
            dest.writeInt(this.readCount);
            dest.writeInt(this.unreadCount);
            // Each boolean takes one byte, 1 for true and 0 for false.
            dest.writeByte(this.isToped ? (byte) 1 : (byte) 0);
            dest.writeByte(this.isBoutique ? (byte) 1 : (byte) 0);
            // writeTypedList writes the element count, or a marker for a null list, then calls
            // each element's own writeToParcel. TopicNoticeBean's field order thus becomes part of
            // this format.
            dest.writeTypedList(this.notices);
            // Members are written through BaseUser's writeToParcel and read back below with
            // BaseUser.CREATOR, so the two must stay consistent.
            dest.writeTypedList(this.members);
            // Written last, so the constructor must read it last.
            dest.writeByte(this.selected ? (byte) 1 : (byte) 0);
        }

        /**
         * Reads fields in exactly the order writeToParcel wrote them. Any field added to one must
         * be added at the same position in the other.
         */
        protected DataBean(Parcel in) {
            this.id = in.readInt();
            this.name = in.readString();
            this.description = in.readString();
            this.coverUrl = in.readString();
            this.creator = in.readInt();
            this.admins = in.readString();
            this.type = in.readInt();
            this.status = in.readInt();
            this.orderSeq = in.readInt();
            this.defaultTab = in.readInt();
            this.level = in.readInt();
            this.minLimitLevel = in.readInt();
            this.needSubsribe = in.readInt();
            this.memberCount = in.readInt();
            this.workCount = in.readInt();
            this.readCount = in.readInt();
            this.unreadCount = in.readInt();
            // readByte() != 0 turns any non-zero byte back into true.
            this.isToped = in.readByte() != 0;
            this.isBoutique = in.readByte() != 0;
            // createTypedArrayList rebuilds each element through the given CREATOR and returns
            // null when a null list was written.
            this.notices = in.createTypedArrayList(TopicNoticeBean.CREATOR);
            this.members = in.createTypedArrayList(BaseUser.CREATOR);
            this.selected = in.readByte() != 0;
        }

        /**
         * Android finds this static field by name to rebuild a DataBean from a Parcel; newArray
         * sizes arrays for typed array reads.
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
