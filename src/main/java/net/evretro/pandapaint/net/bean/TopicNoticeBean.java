/*
 * Carries one topic notice between JSON and Android Parcels. Jackson fills the seven fields
 * through the accessors, skipping unknown keys, and writeToParcel and the protected Parcel
 * constructor copy the same fields in one fixed order.
 */
package net.evretro.pandapaint.net.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * A notice of a topic (faction); isTop 1 when pinned.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class TopicNoticeBean implements Parcelable {
    private int id;
    private int factionId;
    private String title;
    private String content;
    private String clickUrl;
    /**
     * Held as the server's text; nothing here parses it.
     */
    private String editTime;
    /**
     * Kept as an int, so values other than 0 and 1 pass through JSON and the Parcel unchanged.
     */
    private int isTop;

    public TopicNoticeBean() {
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getFactionId() {
        return factionId;
    }

    public void setFactionId(int factionId) {
        this.factionId = factionId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getClickUrl() {
        return clickUrl;
    }

    public void setClickUrl(String clickUrl) {
        this.clickUrl = clickUrl;
    }

    public String getEditTime() {
        return editTime;
    }

    public void setEditTime(String editTime) {
        this.editTime = editTime;
    }

    public int getIsTop() {
        return isTop;
    }

    public void setIsTop(int isTop) {
        this.isTop = isTop;
    }

    /**
     * Returns 0: the parcel carries only ints and strings.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Parcel stores no names, so this order is the format the constructor reads back. Swapping two
     * adjacent ints or strings on one side only would silently exchange their values, for example
     * title and content.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.id);
        dest.writeInt(this.factionId);
        dest.writeString(this.title);
        dest.writeString(this.content);
        dest.writeString(this.clickUrl);
        dest.writeString(this.editTime);
        dest.writeInt(this.isTop);
    }

    /**
     * Must read in exactly the order writeToParcel writes. TopicBean's notice list depends on this
     * pair too, since each notice is parceled inside it.
     */
    protected TopicNoticeBean(Parcel in) {
        this.id = in.readInt();
        this.factionId = in.readInt();
        this.title = in.readString();
        this.content = in.readString();
        this.clickUrl = in.readString();
        this.editTime = in.readString();
        this.isTop = in.readInt();
    }

    /**
     * Passed to createTypedArrayList by TopicBean.DataBean, and looked up by name by Android when
     * a notice is unparceled on its own.
     */
    public static final Creator<TopicNoticeBean> CREATOR = new Creator<TopicNoticeBean>() {
        @Override
        public TopicNoticeBean createFromParcel(Parcel source) {
            return new TopicNoticeBean(source);
        }

        @Override
        public TopicNoticeBean[] newArray(int size) {
            return new TopicNoticeBean[size];
        }
    };
}
