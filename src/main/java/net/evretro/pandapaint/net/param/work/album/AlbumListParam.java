/*
 * Describes a request listing a given user's albums, answered as PaintAlbumResult. The user id is
 * passed in rather than read from the login state, so it can target any user, and a work id can be
 * added afterwards.
 */
package net.evretro.pandapaint.net.param.work.album;

import net.evretro.pandapaint.StringDecoder;
import net.evretro.pandapaint.album.model.PaintAlbumResult;
import net.evretro.pandapaint.model.result.ResultBase;
import net.evretro.pandapaint.net.param.IParam;

public class AlbumListParam implements IParam {
    /**
     * Stays at Java's default 0 unless setWorkId is called before the request is sent.
     */
    int workId;
    int userId;

    public AlbumListParam(int userId) {
        this.userId = userId;
    }

    @Override
    public Class<? extends ResultBase> clazz() {
        return PaintAlbumResult.class;
    }

    public void setWorkId(int workId) {
        this.workId = workId;
    }

    @Override
    public String url() {
        return StringDecoder.decode("");
    }

    @Override
    public int code() {
        return 107001;
    }
}
