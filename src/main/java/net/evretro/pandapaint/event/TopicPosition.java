/*
 * Event pairing a topic data bean with its integer position. Both are public and stored as given.
 */
package net.evretro.pandapaint.event;

import net.evretro.pandapaint.net.bean.TopicBean;

public class TopicPosition {

    public TopicBean.DataBean topic;

    public int position;

    public TopicPosition(TopicBean.DataBean topic, int position) {
        this.topic = topic;
        this.position = position;
    }

}
