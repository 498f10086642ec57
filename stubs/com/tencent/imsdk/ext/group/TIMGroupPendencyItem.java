// Stands in for the Tencent IM SDK (com.tencent.imsdk, old TIM API; its AAR needs a native library and Tencent's
// servers): a working IM kept in this process (LocalImServer holds users, groups and messages).
// TIMGroupPendencyItem: a request to join a group; an admin of the group accepts or refuses it.
package com.tencent.imsdk.ext.group;

import com.tencent.imsdk.LocalImServer;
import com.tencent.imsdk.TIMCallBack;
import com.tencent.imsdk.TIMManager;

public class TIMGroupPendencyItem {
    private final String groupId;
    private final String fromUser;
    private final String requestMsg;
    private final long addTime;
    private String handledBy;
    private TIMGroupPendencyOperationType operationType = TIMGroupPendencyOperationType.REFUSE;

    public TIMGroupPendencyItem(String groupId, String fromUser, String requestMsg, long addTime) {
        this.groupId = groupId;
        this.fromUser = fromUser;
        this.requestMsg = requestMsg;
        this.addTime = addTime;
    }

    public String getGroupId() {
        return groupId;
    }

    public String getFromUser() {
        return fromUser;
    }

    public String getRequestMsg() {
        return requestMsg;
    }

    /** Seconds since the epoch. */
    public long getAddTime() {
        return addTime;
    }

    public TIMGroupPendencyHandledStatus getHandledStatus() {
        if (handledBy == null) {
            return TIMGroupPendencyHandledStatus.NOT_HANDLED;
        }
        return handledBy.equals(TIMManager.getInstance().getLoginUser())
                ? TIMGroupPendencyHandledStatus.HANDLED_BY_SELF : TIMGroupPendencyHandledStatus.HANDLED_BY_OTHER;
    }

    public TIMGroupPendencyOperationType getOperationType() {
        return operationType;
    }

    public void accept(String msg, TIMCallBack cb) {
        handle(TIMGroupPendencyOperationType.ACCEPT, msg, cb);
    }

    public void refuse(String msg, TIMCallBack cb) {
        handle(TIMGroupPendencyOperationType.REFUSE, msg, cb);
    }

    private void handle(TIMGroupPendencyOperationType type, String msg, final TIMCallBack cb) {
        final String me = TIMManager.getInstance().getLoginUser();
        final int code = handledBy != null ? LocalImServer.ERR_HANDLED
                : LocalImServer.get().answerJoin(me, groupId, fromUser, type == TIMGroupPendencyOperationType.ACCEPT);
        if (code == 0) {
            handledBy = me;
            operationType = type;
        }
        LocalImServer.answer(cb, code);
    }
}
