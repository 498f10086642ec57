/*
 * Wraps a caller-supplied user id with a constant code, a url() string decoded by StringDecoder
 * and TodayLevelInfoBean as the result class.
 */
package net.evretro.pandapaint.net.param.level;

import net.evretro.pandapaint.StringDecoder;
import net.evretro.pandapaint.model.result.ResultBase;
import net.evretro.pandapaint.net.bean.TodayLevelInfoBean;
import net.evretro.pandapaint.net.param.IParam;

public class TodayLevelInfoParam implements IParam {

    int userId;

    /**
     * Unlike most sibling params, the id is passed in, so nothing here depends on AppState.
     */
    public TodayLevelInfoParam( int userId) {
        this.userId = userId;
    }

    @Override
    public int code() {
        return 112001;
    }

    @Override
    public String url() {
        return StringDecoder.decode("");
    }

    @Override
    public Class<? extends ResultBase> clazz() {
        return TodayLevelInfoBean.class;
    }
}
