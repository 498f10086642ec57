/*
 * Names a faction and a creatorId alongside the logged-in user's id for a transfer request whose
 * reply is a bare ResultBase.
 */
package net.evretro.pandapaint.net.param.topic;

import net.evretro.pandapaint.StringDecoder;
import net.evretro.pandapaint.common.AppState;
import net.evretro.pandapaint.model.result.ResultBase;
import net.evretro.pandapaint.net.param.IParam;

public class TopicTransferParam implements IParam {
    int userId;
    int factionId;
    int creatorId;
    /**
     * creatorId comes from the caller while userId comes from AppState, and the constructor does
     * not check that they differ.
     */
    public TopicTransferParam(int factionId, int creatorId) {
        this.userId = AppState.loginUser.getId();
        this.factionId = factionId;
        this.creatorId = creatorId;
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
        return 101016;
    }
}
