/*
 * Requests one page of a faction's notices for the logged-in user and maps the reply to
 * NoticeListBean.
 */
package net.evretro.pandapaint.net.param.topic;

import net.evretro.pandapaint.StringDecoder;
import net.evretro.pandapaint.common.AppState;
import net.evretro.pandapaint.model.result.ResultBase;
import net.evretro.pandapaint.net.bean.NoticeListBean;
import net.evretro.pandapaint.net.param.IParam;

public class TopicNoticeListParam implements IParam {
    int userId;
    int factionId;
    int pageNo;

    /**
     * factionId comes before pageNo, and since both are int, swapped arguments compile without
     * complaint.
     */
    public TopicNoticeListParam(int factionId, int pageNo) {
        this.userId = AppState.loginUser.getId();
        this.factionId = factionId;
        this.pageNo = pageNo;
    }

    @Override
    public Class<? extends ResultBase> clazz() {
        return NoticeListBean.class;
    }

    @Override
    public String url() {
        return StringDecoder.decode("");
    }

    @Override
    public int code() {
        return 101022;
    }
}
