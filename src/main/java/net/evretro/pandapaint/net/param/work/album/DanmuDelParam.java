/*
 * Describes a request that deletes one barrage comment from an album, with the reply read as
 * ResultBase. Besides the two ids it keeps the BaseDanmaku object itself and returns it unchanged
 * through getDanmaku.
 */
package net.evretro.pandapaint.net.param.work.album;

import master.flame.danmaku.danmaku.model.BaseDanmaku;
import net.evretro.pandapaint.StringDecoder;
import net.evretro.pandapaint.common.AppState;
import net.evretro.pandapaint.model.result.ResultBase;
import net.evretro.pandapaint.net.ParamField;
import net.evretro.pandapaint.net.param.IParam;

public class DanmuDelParam implements IParam {
    /**
     * Requires a logged-in user at construction, otherwise this throws NullPointerException.
     */
    int userId = AppState.loginUser.getId();

    int albumId;

    int barrageId;

    @ParamField
    BaseDanmaku danmaku;


    public DanmuDelParam(int albumId, int barrageId, BaseDanmaku danmaku) {
        this.albumId = albumId;
        this.barrageId = barrageId;
        this.danmaku = danmaku;
    }

    @Override
    public Class<? extends ResultBase> clazz() {
        return ResultBase.class;
    }

    public BaseDanmaku getDanmaku() {
        return danmaku;
    }

    @Override
    public String url() {
        return StringDecoder.decode("");
    }

    @Override
    public int code() {
        return 107011;
    }
}
