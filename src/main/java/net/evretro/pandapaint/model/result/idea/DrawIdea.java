/*
 * Holds one drawing idea as Jackson reads it and lets it travel between Android components as a
 * Parcelable. writeToParcel and the Parcel constructor must handle the same seventeen fields in
 * the same order, with matching int, string and parcelable calls, because a Parcel is read back by
 * position. CREATOR is what Android uses to rebuild instances. The public no-argument constructor
 * is what Jackson uses.
 */
package net.evretro.pandapaint.model.result.idea;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import net.evretro.pandapaint.model.result.user.BaseUser;

/**
 * A drawing idea (prompt): its text, cover, optional draft to paint on, and the activity window when isActive is 1.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class DrawIdea implements Parcelable {
    private int id;
    private int userId;
    /** audit: 1 waiting, 2 passed, 3 refused */
    private int status;
    private String name;
    private String summary;
    private String content;
    /** the HTML body */
    private String fullContent;
    private String coverUrl;
    private String draftId;
    private String draftUrl;
    private int isActive;
    /**
     * The active start and end times and the creation time stay as the server's strings; nothing
     * here parses them.
     */
    private String activeStartTime;
    private String activeEndTime;
    private String createTime;
    private int workCount;
    private int memberCount;
    /**
     * Author as a BaseUser. It may be null: writeParcelable records a null marker and
     * readParcelable returns null for it.
     */
    private BaseUser user;

    /**
     * Needed by Jackson, which creates the object empty and then calls the setters.
     */
    public DrawIdea() {
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getSummary() {
        return summary;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getFullContent() {
        return fullContent;
    }

    public void setFullContent(String fullContent) {
        this.fullContent = fullContent;
    }

    public String getCoverUrl() {
        return coverUrl;
    }

    public void setCoverUrl(String coverUrl) {
        this.coverUrl = coverUrl;
    }

    public String getDraftId() {
        return draftId;
    }

    public void setDraftId(String draftId) {
        this.draftId = draftId;
    }

    public String getDraftUrl() {
        return draftUrl;
    }

    public void setDraftUrl(String draftUrl) {
        this.draftUrl = draftUrl;
    }

    public int getIsActive() {
        return isActive;
    }

    public void setIsActive(int isActive) {
        this.isActive = isActive;
    }

    public String getActiveStartTime() {
        return activeStartTime;
    }

    public void setActiveStartTime(String activeStartTime) {
        this.activeStartTime = activeStartTime;
    }

    public String getActiveEndTime() {
        return activeEndTime;
    }

    public void setActiveEndTime(String activeEndTime) {
        this.activeEndTime = activeEndTime;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public int getWorkCount() {
        return workCount;
    }

    public void setWorkCount(int workCount) {
        this.workCount = workCount;
    }

    public int getMemberCount() {
        return memberCount;
    }

    public void setMemberCount(int memberCount) {
        this.memberCount = memberCount;
    }

    public BaseUser getUser() {
        return user;
    }

    public void setUser(BaseUser user) {
        this.user = user;
    }

    @Override
    public int describeContents() {
        // 0 because no file descriptors are written.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.id);
        dest.writeInt(this.userId);
        dest.writeInt(this.status);
        dest.writeString(this.name);
        dest.writeString(this.summary);
        dest.writeString(this.content);
        dest.writeString(this.fullContent);
        dest.writeString(this.coverUrl);
        dest.writeString(this.draftId);
        dest.writeString(this.draftUrl);
        dest.writeInt(this.isActive);
        dest.writeString(this.activeStartTime);
        dest.writeString(this.activeEndTime);
        dest.writeString(this.createTime);
        dest.writeInt(this.workCount);
        dest.writeInt(this.memberCount);
        // Writes the user's class name before its fields, so an HHUser stored here comes back as
        // an HHUser through its own CREATOR.
        dest.writeParcelable(this.user, flags);
    }

    protected DrawIdea(Parcel in) {
        this.id = in.readInt();
        this.userId = in.readInt();
        this.status = in.readInt();
        this.name = in.readString();
        this.summary = in.readString();
        this.content = in.readString();
        this.fullContent = in.readString();
        this.coverUrl = in.readString();
        this.draftId = in.readString();
        this.draftUrl = in.readString();
        this.isActive = in.readInt();
        this.activeStartTime = in.readString();
        this.activeEndTime = in.readString();
        this.createTime = in.readString();
        this.workCount = in.readInt();
        this.memberCount = in.readInt();
        // The class loader is used to find the CREATOR of the class name that was written; a null
        // marker gives null.
        this.user = in.readParcelable(BaseUser.class.getClassLoader());
    }

    /**
     * Android looks up this exact static field name to rebuild DrawIdea objects from a Parcel.
     */
    public static final Creator<DrawIdea> CREATOR = new Creator<DrawIdea>() {
        @Override
        public DrawIdea createFromParcel(Parcel source) {
            return new DrawIdea(source);
        }

        @Override
        public DrawIdea[] newArray(int size) {
            // Only sizes the array; its slots start null.
            return new DrawIdea[size];
        }
    };
}
