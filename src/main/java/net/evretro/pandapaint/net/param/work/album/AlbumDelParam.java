/*
 * Describes a request that deletes one album, identified by its long id, for the logged-in user,
 * with the reply read as a bare ResultBase.
 */
package net.evretro.pandapaint.net.param.work.album;

import net.evretro.pandapaint.StringDecoder;
import net.evretro.pandapaint.common.AppState;
import net.evretro.pandapaint.model.result.ResultBase;
import net.evretro.pandapaint.net.param.IParam;

public class AlbumDelParam implements IParam {
    /**
     * Read once at construction and throws NullPointerException if no user is logged in, unlike
     * RecommendByTypeParam, which falls back to -1.
     */
    int userId = AppState.loginUser.getId();

    long albumId;

    public AlbumDelParam(long albumId) {
        this.albumId = albumId;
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
        return 107002;
    }
}
