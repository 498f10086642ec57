/*
 * Describes a request that pins or unpins an album for the logged-in user, with the reply read as
 * ResultBase. The caller's boolean is turned into a numeric action field.
 */
package net.evretro.pandapaint.net.param.work.album;

import net.evretro.pandapaint.StringDecoder;
import net.evretro.pandapaint.common.AppState;
import net.evretro.pandapaint.model.result.ResultBase;
import net.evretro.pandapaint.net.param.IParam;

public class AlbumTopParam implements IParam {
    int userId = AppState.loginUser.getId();

    long albumId;
    int action;

    public AlbumTopParam(long albumId, boolean isTop) {
        this.albumId = albumId;
        // Maps the flag to the value sent: isTop true gives action 2 and false gives action 1, so
        // no other value is ever produced here.
        this.action = isTop ? 2 : 1;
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
        return 107003;
    }
}
