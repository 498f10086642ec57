/*
 * Holds a paged user search answered as UserListResult under code 104003. Unlike the member
 * searches, it carries no target user but adds a page size.
 */
package net.evretro.pandapaint.net.param.user;

import net.evretro.pandapaint.StringDecoder;
import net.evretro.pandapaint.common.AppState;
import net.evretro.pandapaint.model.result.ResultBase;
import net.evretro.pandapaint.model.result.user.UserListResult;
import net.evretro.pandapaint.net.param.IParam;

/**
 * pageNo 页数 pageSize 分页大小 content 内容
 */
public class SearchUserParam implements IParam {

    int userId = AppState.loginUser.getId();
    int pageNo;
    int pageSize;
    String content;

    public SearchUserParam(int pageNo, String content) {

        this.pageNo = pageNo;
        // Callers cannot choose the page size; every instance asks for 20 results per page
        // whatever page number is given.
        this.pageSize = 20;
        this.content = content;
    }

    @Override
    public Class<? extends ResultBase> clazz() {
        return UserListResult.class;
    }

    @Override
    public String url() {
        return StringDecoder.decode("");
    }

    @Override
    public int code() {
        return 104003;
    }

}
