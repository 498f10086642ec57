/*
 * Decodes a reply holding one topic, reusing TopicBean.DataBean for its data object; unknown keys
 * are skipped.
 */
package net.evretro.pandapaint.net.bean;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import net.evretro.pandapaint.model.result.ResultBase;

@JsonIgnoreProperties(ignoreUnknown = true)
public class TopicItemDetailBean extends ResultBase {
    /**
     * Null when the reply has no data object.
     */
    private TopicBean.DataBean data;

    public TopicBean.DataBean getData() {
        return data;
    }

    public void setData(TopicBean.DataBean data) {
        this.data = data;
    }
}
