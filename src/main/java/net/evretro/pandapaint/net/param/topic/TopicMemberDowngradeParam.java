/*
 * Names a faction and a member to downgrade, sent alongside the logged-in user's id, and expects a
 * bare ResultBase in reply.
 */
package net.evretro.pandapaint.net.param.topic;

import net.evretro.pandapaint.StringDecoder;
import net.evretro.pandapaint.common.AppState;
import net.evretro.pandapaint.model.result.ResultBase;
import net.evretro.pandapaint.net.param.IParam;

public class TopicMemberDowngradeParam implements IParam {
    int userId;
    int factionId;
    int normalUserId;
    /**
     * Two user ids are in play here: userId always comes from AppState, while normalUserId is the
     * target passed in by the caller.
     */
    public TopicMemberDowngradeParam(int factionId, int normalUserId) {
        this.userId = AppState.loginUser.getId();
        this.factionId = factionId;
        this.normalUserId = normalUserId;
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
        return 101014;
    }
}
