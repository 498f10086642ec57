/*
 * Requests one page of a faction's works filtered by a type value, using the logged-in user's id,
 * and maps the reply to WorksResult.
 */
package net.evretro.pandapaint.net.param.topic;

import net.evretro.pandapaint.StringDecoder;
import net.evretro.pandapaint.common.AppState;
import net.evretro.pandapaint.model.result.ResultBase;
import net.evretro.pandapaint.model.result.work.WorksResult;
import net.evretro.pandapaint.net.param.IParam;

public class TopicListByTypeParam implements IParam {
    int userId;
    int type;
    int pageNo;
    int factionId;
    String pageIndex;

    /**
     * It keeps both an int page number and a String page index, and the constructor stores each as
     * given without relating one to the other.
     */
    public TopicListByTypeParam(int type, int pageNo, int factionId, String pageIndex) {
        this.userId = AppState.loginUser.getId();
        this.type = type;
        this.pageNo = pageNo;
        this.factionId = factionId;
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
        return 101004;
    }
}
