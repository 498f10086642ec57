// Stands in for the Tencent IM SDK (com.tencent.imsdk, old TIM API; its AAR needs a native library and Tencent's
// servers): a working IM kept in this process (LocalImServer holds users, groups and messages).
// TIMGroupSelfInfo: the logged-in user's own membership of a group.
package com.tencent.imsdk.ext.group;

import com.tencent.imsdk.TIMGroupMemberInfo;

public class TIMGroupSelfInfo extends TIMGroupMemberInfo {
    public TIMGroupSelfInfo(TIMGroupMemberInfo member) {
        super(member.getUser());
        role = member.getRole();
        nameCard = member.getNameCard();
    }
}
