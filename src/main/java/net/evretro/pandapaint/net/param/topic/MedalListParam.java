/*
 * Holds the user id and page number for one medal-list request, and reports MedalResult as its
 * result type along with a fixed request code.
 */
package net.evretro.pandapaint.net.param.topic;

import net.evretro.pandapaint.StringDecoder;
import net.evretro.pandapaint.model.result.MedalResult;
import net.evretro.pandapaint.model.result.ResultBase;
import net.evretro.pandapaint.net.param.IParam;

public class MedalListParam implements IParam {
    int userId;
    int pageNo;
    /**
     * The user id comes from the caller rather than from the logged-in user, so any id passed in
     * is stored.
     */
    public MedalListParam(int userId, int pageNo) {
        this.userId = userId;
        this.pageNo = pageNo;
    }

    @Override
    public Class<? extends ResultBase> clazz() {
        return MedalResult.class;
    }

    @Override
    public String url() {
        return StringDecoder.decode("");
    }

    @Override
    public int code() {
        return 109001;
    }
}
