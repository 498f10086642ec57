/*
 * Holds the edited title, content and isTop value for an existing notice named by id, plus the
 * logged-in user's id, with a bare ResultBase reply.
 */
package net.evretro.pandapaint.net.param.topic;

import net.evretro.pandapaint.StringDecoder;
import net.evretro.pandapaint.common.AppState;
import net.evretro.pandapaint.model.result.ResultBase;
import net.evretro.pandapaint.net.param.IParam;

public class TopicNoticeUpdateParam implements IParam {
    int userId;
    int noticeId;
    String title;
    String content;
    int isTop;

    /**
     * It has the same shape as TopicNoticeAddParam except that noticeId replaces factionId, so the
     * two constructors take different first ids.
     */
    public TopicNoticeUpdateParam(int noticeId, String title, String content, int isTop) {
        this.userId = AppState.loginUser.getId();
        this.noticeId = noticeId;
        this.title = title;
        this.content = content;
        this.isTop = isTop;
    }

    @Override
    public Class<? extends ResultBase> clazz() {
        return ResultBase.class;
    }

    @Override
    public String url() {
        return StringDecoder.decode("");
    }

    @Override
    public int code() {
        return 101020;
    }
}
