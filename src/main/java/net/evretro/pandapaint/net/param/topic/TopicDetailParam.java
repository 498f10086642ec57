/*
 * Asks for one faction's detail, keyed by faction id and the logged-in user's id, and expects a
 * TopicItemDetailBean result.
 */
package net.evretro.pandapaint.net.param.topic;

import net.evretro.pandapaint.StringDecoder;
import net.evretro.pandapaint.common.AppState;
import net.evretro.pandapaint.model.result.ResultBase;
import net.evretro.pandapaint.net.bean.TopicItemDetailBean;
import net.evretro.pandapaint.net.param.IParam;

public class TopicDetailParam implements IParam {
    int userId;
    int factionId;
    public TopicDetailParam(int factionId) {
        // Calling getId() here requires a logged-in user to exist at the moment the object is
        // built.
        this.userId = AppState.loginUser.getId();
        this.factionId = factionId;
    }

    @Override
    public Class<? extends ResultBase> clazz() {
        return TopicItemDetailBean.class;
    }

    @Override
    public String url() {
        return StringDecoder.decode("");
    }

    @Override
    public int code() {
        return 101003;
    }
}
