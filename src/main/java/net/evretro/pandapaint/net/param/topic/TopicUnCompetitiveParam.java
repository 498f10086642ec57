/*
 * Has the same fields as TopicCompetitiveParam (the logged-in user's id, a faction work id and a
 * faction id) but returns its own request code.
 */
package net.evretro.pandapaint.net.param.topic;

import net.evretro.pandapaint.StringDecoder;
import net.evretro.pandapaint.common.AppState;
import net.evretro.pandapaint.model.result.ResultBase;
import net.evretro.pandapaint.net.param.IParam;

public class TopicUnCompetitiveParam implements IParam {
    int userId;
    int factionWorkId;
    int factionId;

    /**
     * The argument order matches TopicCompetitiveParam, factionWorkId then factionId, so the two
     * can be built from the same pair of values.
     */
    public TopicUnCompetitiveParam(int factionWorkId, int factionId) {
        this.userId = AppState.loginUser.getId();
        this.factionWorkId = factionWorkId;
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
        return 101010;
    }
}
