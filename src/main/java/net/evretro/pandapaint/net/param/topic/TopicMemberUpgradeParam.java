/*
 * Describes an upgrade request that names a faction id and willBeAdminId alongside the logged-in
 * user's id, with a bare ResultBase coming back.
 */
package net.evretro.pandapaint.net.param.topic;

import net.evretro.pandapaint.StringDecoder;
import net.evretro.pandapaint.common.AppState;
import net.evretro.pandapaint.model.result.ResultBase;
import net.evretro.pandapaint.net.param.IParam;

public class TopicMemberUpgradeParam implements IParam {
    int userId;
    int factionId;
    int willBeAdminId;
    /**
     * willBeAdminId is the member the request targets; it may equal the logged-in id, since
     * nothing here compares the two.
     */
    public TopicMemberUpgradeParam(int factionId, int willBeAdminId) {
        this.userId = AppState.loginUser.getId();
        this.factionId = factionId;
        this.willBeAdminId = willBeAdminId;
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
        return 101013;
    }
}
