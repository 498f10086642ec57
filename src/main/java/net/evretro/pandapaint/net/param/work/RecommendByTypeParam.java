/*
 * Describes a request for recommended works of one type, page by page, with the response parsed as
 * WorksResult. The constructor reads the logged-in user's id at creation time, so a later login or
 * logout does not change an instance that already exists.
 */
package net.evretro.pandapaint.net.param.work;

import net.evretro.pandapaint.StringDecoder;
import net.evretro.pandapaint.common.AppState;
import net.evretro.pandapaint.model.result.ResultBase;
import net.evretro.pandapaint.model.result.user.BaseUser;
import net.evretro.pandapaint.model.result.work.WorksResult;
import net.evretro.pandapaint.net.param.IParam;

public class RecommendByTypeParam implements IParam {
    int userId;
    int typeId;
    int pageNo;
    int pageSize;
    String pageIndex;

    public RecommendByTypeParam(int typeId, int pageNo, int pageSize, String pageIndex) {
        BaseUser user = AppState.loginUser;
        // With no logged-in user the id becomes -1 instead of failing, so this request can be
        // built while signed out.
        this.userId = user != null ? user.getId() : -1;
        this.typeId = typeId;
        this.pageNo = pageNo;
        this.pageSize = pageSize;
        this.pageIndex = pageIndex;
    }

    @Override
    public Class<? extends ResultBase> clazz() {
        return WorksResult.class;
    }

    @Override
    public String url() {
        return StringDecoder.decode("");
    }

    @Override
    public int code() {
        return 105002;
    }
}
