/*
 * Describes a request that sends a work together with recommendation text, answered by a plain
 * ResultBase. The sender id comes from the logged-in user when the object is constructed, and the
 * other two fields come from the constructor.
 */
package net.evretro.pandapaint.net.param.work;

import net.evretro.pandapaint.StringDecoder;
import net.evretro.pandapaint.common.AppState;
import net.evretro.pandapaint.model.result.ResultBase;
import net.evretro.pandapaint.net.param.IParam;

public class SendToFansParam implements IParam {
    /**
     * Field initializers run before the constructor body, so constructing this while
     * AppState.loginUser is null throws NullPointerException; a login is a precondition.
     */
    int userId = AppState.loginUser.getId();

    int workId;

    String recommendContent;

    public SendToFansParam(int workId, String recommendContent) {
        this.workId = workId;
        this.recommendContent = recommendContent;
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
        return 105001;
    }
}
