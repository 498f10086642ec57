/*
 * Describes a paged request for the barrage comments of one work, filtered by a type value and
 * parsed into DanmuList. Unlike most of the classes beside it, its fields are private, and getters
 * expose the page number and work id so callers can read back which page and work a request
 * targets.
 */
package net.evretro.pandapaint.net.param.work.album;

import net.evretro.pandapaint.StringDecoder;
import net.evretro.pandapaint.common.AppState;
import net.evretro.pandapaint.model.result.ResultBase;
import net.evretro.pandapaint.net.bean.DanmuList;
import net.evretro.pandapaint.net.param.IParam;

public class DanmuListParam implements IParam {
    /**
     * Captured at construction; if AppState.loginUser is null, this throws NullPointerException.
     */
    private int userId = AppState.loginUser.getId();

    private int type;

    private int pageNo;

    private long workId;

    public DanmuListParam(int type, int pageNo, long workId) {
        this.type = type;
        this.pageNo = pageNo;
        this.workId = workId;
    }

    @Override
    public Class<? extends ResultBase> clazz() {
        return DanmuList.class;
    }

    public int getPageNo() {
        return pageNo;
    }

    public long getWorkId() {
        return workId;
    }

    @Override
    public String url() {
        return StringDecoder.decode("");
    }

    @Override
    public int code() {
        return 107010;
    }
}
