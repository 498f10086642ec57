/*
 * Searches topics by keyword for the logged-in user, one page at a time, with TopicBean as the
 * expected result type.
 */
package net.evretro.pandapaint.net.param.topic;

import net.evretro.pandapaint.StringDecoder;
import net.evretro.pandapaint.common.AppState;
import net.evretro.pandapaint.model.result.ResultBase;
import net.evretro.pandapaint.net.bean.TopicBean;
import net.evretro.pandapaint.net.param.IParam;

public class TopicListParam implements IParam {
    int userId;
    int pageNo;
    String keyword;
    String pageIndex;
    /**
     * keyword and pageIndex are stored unchecked, so null passes straight through, and pageNo and
     * pageIndex are kept side by side as given.
     */
    public TopicListParam(int pageNo, String keyword, String pageIndex) {
        this.userId = AppState.loginUser.getId();
        this.pageNo = pageNo;
        this.keyword = keyword;
        this.pageIndex = pageIndex;
    }

    @Override
    public Class<? extends ResultBase> clazz() {
        return TopicBean.class;
    }

    @Override
    public String url() {
        return StringDecoder.decode("");
    }

    @Override
    public int code() {
        return 101011;
    }
}
