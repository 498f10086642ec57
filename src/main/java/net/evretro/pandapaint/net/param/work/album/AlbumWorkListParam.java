/*
 * Describes a request for the works inside one album, answered as PaintAlbumWorkResult. Both ids
 * come from the caller, so it can be built for any user's album without a login.
 */
package net.evretro.pandapaint.net.param.work.album;

import net.evretro.pandapaint.StringDecoder;
import net.evretro.pandapaint.album.model.PaintAlbumWorkResult;
import net.evretro.pandapaint.model.result.ResultBase;
import net.evretro.pandapaint.net.param.IParam;

public class AlbumWorkListParam implements IParam {
    int userId;

    long albumId;

    /**
     * albumId is a long while the user id stays an int, the same split used by the other album
     * requests in this package.
     */
    public AlbumWorkListParam(int userId, long albumId) {
        this.userId = userId;
        this.albumId = albumId;
    }

    @Override
    public Class<? extends ResultBase> clazz() {
        return PaintAlbumWorkResult.class;
    }

    @Override
    public String url() {
        return StringDecoder.decode("");
    }

    @Override
    public int code() {
        return 107004;
    }
}
