// Stands in for the Tencent IM SDK (com.tencent.imsdk, old TIM API; its AAR needs a native library and Tencent's
// servers): a working IM kept in this process (LocalImServer holds users, groups and messages).
// TIMGroupSelfInfo: the logged-in user's own membership of a group, with how they take its messages.
package com.tencent.imsdk.ext.group;

import com.tencent.imsdk.TIMGroupMemberInfo;
import com.tencent.imsdk.TIMGroupReceiveMessageOpt;

public class TIMGroupSelfInfo extends TIMGroupMemberInfo {
    private final TIMGroupReceiveMessageOpt recvOpt;

    public TIMGroupSelfInfo(TIMGroupMemberInfo member, TIMGroupReceiveMessageOpt recvOpt) {
        super(member.getUser());
        role = member.getRole();
        nameCard = member.getNameCard();
        joinTime = member.getJoinTime();
        this.recvOpt = recvOpt;
    }

    public TIMGroupReceiveMessageOpt getRecvOpt() {
        return recvOpt;
    }
}
