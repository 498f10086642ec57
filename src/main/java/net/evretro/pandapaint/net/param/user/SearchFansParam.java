/*
 * Has the same shape as the attention search: a paged member search answered as SearchMemberBean,
 * told apart only by code 104001. Its values are fixed at construction.
 */
package net.evretro.pandapaint.net.param.user;

import net.evretro.pandapaint.StringDecoder;
import net.evretro.pandapaint.common.AppState;
import net.evretro.pandapaint.model.SearchMemberBean;
import net.evretro.pandapaint.model.result.ResultBase;
import net.evretro.pandapaint.net.param.IParam;

public class SearchFansParam implements IParam {

    /**
     * Captured from AppState.loginUser at construction, so a later login change does not update a
     * param that is already built.
     */
    int userId = AppState.loginUser.getId();
    int targetUserId;
    int pageNo;
    String content;

    public SearchFansParam(int targetUserId, int pageNo, String content) {

        this.targetUserId = targetUserId;
        this.pageNo = pageNo;
        this.content = content;
    }

    @Override
    public Class<? extends ResultBase> clazz() {
        return SearchMemberBean.class;
    }

    @Override
    public String url() {
        return StringDecoder.decode("");
    }

    @Override
    public int code() {
        return 104001;
    }

}
