/*
 * Carries a user id, page number and level for a topic-list request whose result type is
 * TopicBean, with a fixed request code.
 */
package net.evretro.pandapaint.net.param.topic;

import net.evretro.pandapaint.StringDecoder;
import net.evretro.pandapaint.model.result.ResultBase;
import net.evretro.pandapaint.net.bean.TopicBean;
import net.evretro.pandapaint.net.param.IParam;

public class MyTopicListParam implements IParam {
    int userId;
    int pageNo;
    int level;

    /**
     * All three values are stored as given, and the user id is not read from AppState here.
     */
    public MyTopicListParam(int userId, int pageNo, int level) {
        this.userId = userId;
        this.pageNo = pageNo;
        this.level = level;
    }

    @Override
    public Class<? extends ResultBase> clazz() {
        return TopicBean.class;
    }

    @Override
    public String url() {
        return StringDecoder.decode("");
    }

    @Override
    public int code() {
        return 101012;
    }
}
