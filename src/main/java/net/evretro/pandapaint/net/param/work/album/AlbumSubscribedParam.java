/*
 * Describes a paged request for the albums a given user has subscribed to, with the response
 * parsed into AlbumSubscribedBean. The caller supplies both the user id and the page number, so no
 * login state is read.
 */
package net.evretro.pandapaint.net.param.work.album;

import net.evretro.pandapaint.StringDecoder;
import net.evretro.pandapaint.model.result.ResultBase;
import net.evretro.pandapaint.net.bean.AlbumSubscribedBean;
import net.evretro.pandapaint.net.param.IParam;

public class AlbumSubscribedParam implements IParam {
    int userId;
    int pageNo;

    /**
     * The page number is stored unchanged; this class does no bounds check on it.
     */
    public AlbumSubscribedParam(int userId, int pageNo) {
        this.userId = userId;
        this.pageNo = pageNo;
    }

    @Override
    public Class<? extends ResultBase> clazz() {
        return AlbumSubscribedBean.class;
    }

    @Override
    public String url() {
        return StringDecoder.decode("");
    }

    @Override
    public int code() {
        return 107008;
    }
}
