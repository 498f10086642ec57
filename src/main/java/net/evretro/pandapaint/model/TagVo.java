/*
 * Holds one tag entry as Jackson-mapped data: a text tag, together with an optional album, an
 * optional topic, an int icon id and an int type. The class has only getters and setters, and no
 * logic ties the type value to whether album or topic is filled.
 */
package net.evretro.pandapaint.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import net.evretro.pandapaint.album.model.PaintAlbum;
import net.evretro.pandapaint.net.bean.TopicBean;

/**
 * JSON properties that match no setter are skipped rather than raising
 * UnrecognizedPropertyException, so extra fields in a response do not break parsing.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class TagVo {

    private PaintAlbum album;

    private int leftIconId;

    private String tag;

    private TopicBean.DataBean topic;

    private int type;

    public PaintAlbum getAlbum() {
        return album;
    }

    public int getLeftIconId() {
        return leftIconId;
    }

    public String getTag() {
        return tag;
    }

    public TopicBean.DataBean getTopic() {
        return topic;
    }

    public int getType() {
        return type;
    }

    public void setAlbum(PaintAlbum album) {
        this.album = album;
    }

    public void setLeftIconId(int leftIconId) {
        this.leftIconId = leftIconId;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public void setTopic(TopicBean.DataBean topic) {
        this.topic = topic;
    }

    public void setType(int type) {
        this.type = type;
    }
}
