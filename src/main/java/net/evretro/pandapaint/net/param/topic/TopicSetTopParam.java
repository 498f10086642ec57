/*
 * Sends an action value for one faction work within a faction, together with the logged-in user's
 * id, and expects a bare ResultBase.
 */
package net.evretro.pandapaint.net.param.topic;

import net.evretro.pandapaint.StringDecoder;
import net.evretro.pandapaint.common.AppState;
import net.evretro.pandapaint.model.result.ResultBase;
import net.evretro.pandapaint.net.param.IParam;

public class TopicSetTopParam implements IParam {
    int userId;
    int factionWorkId;
    int action;
    int factionId;
    /**
     * action is stored raw, unlike in TopicTopParam, which derives its action from a boolean, so
     * callers here choose the number themselves.
     */
    public TopicSetTopParam(int factionWorkId, int action, int factionId) {
        this.userId = AppState.loginUser.getId();
        this.factionWorkId = factionWorkId;
        this.action = action;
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
        return 101008;
    }
}
