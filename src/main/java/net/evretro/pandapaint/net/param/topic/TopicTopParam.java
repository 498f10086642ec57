/*
 * Turns a boolean into a numeric action for a faction, adds the logged-in user's id, and expects a
 * bare ResultBase.
 */
package net.evretro.pandapaint.net.param.topic;

import net.evretro.pandapaint.StringDecoder;
import net.evretro.pandapaint.common.AppState;
import net.evretro.pandapaint.model.result.ResultBase;
import net.evretro.pandapaint.net.param.IParam;

public class TopicTopParam implements IParam {
    int userId;
    int action;
    int factionId;

    public TopicTopParam(boolean isTop, int factionId) {
        this.userId = AppState.loginUser.getId();
        // true maps to 2 and false maps to 1, so no other action value can come out of this
        // constructor.
        this.action = isTop ? 2 : 1;
        this.factionId = factionId;
    }

    @Override
    public Class<? extends ResultBase> clazz() {
        return ResultBase.class;
    }

    @Override
    public String url() {
        return StringDecoder.decode("");
    }

    @Override
    public int code() {
        return 101018;
    }
}
