/*
 * Holds a topic data bean and a topic member data bean as one pair. Both are set once in the
 * constructor and then only read through getTopic and getMember, since the fields are private and
 * have no setters. The constructor takes the member first and the topic second, which is the
 * reverse of the getter names' usual pairing, so pass arguments by type.
 */
package net.evretro.pandapaint.event;

import net.evretro.pandapaint.net.bean.TopicBean;
import net.evretro.pandapaint.net.bean.TopicMemberBean;

/**
 * 话题、成员对Event
 */
public class TopicMemberPair {

    private TopicMemberBean.DataBean member;

    private TopicBean.DataBean topic;

    public TopicMemberPair(TopicMemberBean.DataBean member, TopicBean.DataBean topic) {
        this.member = member;
        this.topic = topic;
    }

    public TopicBean.DataBean getTopic() {
        return topic;
    }

    public TopicMemberBean.DataBean getMember() {
        return member;
    }

}
