/*
 * Decodes a page of notices into TopicNoticeBean entries, skipping unknown keys.
 */
package net.evretro.pandapaint.net.bean;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.ArrayList;

import net.evretro.pandapaint.model.result.ResultBase;

/**
 * Reply of #101022: a page of a topic's notices.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class NoticeListBean extends ResultBase {
    /**
     * Null when the reply has no data key; an empty JSON array gives an empty list.
     */
    private ArrayList<TopicNoticeBean> data;

    public ArrayList<TopicNoticeBean> getData() {
        return data;
    }

    public void setData(ArrayList<TopicNoticeBean> data) {
        this.data = data;
    }
}
