/*
 * Fetches one page of a faction's members matching a keyword for the logged-in user, with
 * TopicMemberBean as the result type.
 */
package net.evretro.pandapaint.net.param.topic;

import net.evretro.pandapaint.StringDecoder;
import net.evretro.pandapaint.common.AppState;
import net.evretro.pandapaint.model.result.ResultBase;
import net.evretro.pandapaint.net.bean.TopicMemberBean;
import net.evretro.pandapaint.net.param.IParam;

public class TopicMembersParam implements IParam {
    int userId;
    int pageNo;
    int factionId;
    String keyword;
    /**
     * The parameter order is pageNo, factionId, keyword, unlike TopicNoticeListParam, which takes
     * factionId first; mixing them up still compiles because both are int.
     */
    public TopicMembersParam(int pageNo, int factionId, String keyword) {
        this.userId = AppState.loginUser.getId();
        this.pageNo = pageNo;
        this.factionId = factionId;
        this.keyword = keyword;
    }

    @Override
    public Class<? extends ResultBase> clazz() {
        return TopicMemberBean.class;
    }

    @Override
    public String url() {
        return StringDecoder.decode("");
    }

    @Override
    public int code() {
        return 101017;
    }
}
