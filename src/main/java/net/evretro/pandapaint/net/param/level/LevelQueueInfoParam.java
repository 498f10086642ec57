/*
 * Takes no arguments: its one field, userId, is read from AppState.loginUser when an instance is
 * made, and the class adds a constant code, a url() string decoded by StringDecoder and
 * LevelQueueInfoBean as the result class.
 */
package net.evretro.pandapaint.net.param.level;

import net.evretro.pandapaint.StringDecoder;
import net.evretro.pandapaint.common.AppState;
import net.evretro.pandapaint.model.result.ResultBase;
import net.evretro.pandapaint.net.bean.LevelQueueInfoBean;
import net.evretro.pandapaint.net.param.IParam;

public class LevelQueueInfoParam implements IParam {

    int userId = AppState.loginUser.getId();

    @Override
    public int code() {
        return 112003;
    }

    @Override
    public String url() {
        return StringDecoder.decode("");
    }

    @Override
    public Class<? extends ResultBase> clazz() {
        return LevelQueueInfoBean.class;
    }
}
