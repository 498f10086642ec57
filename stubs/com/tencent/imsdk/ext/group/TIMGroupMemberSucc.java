// Stands in for the Tencent IM SDK (com.tencent.imsdk, old TIM API; its AAR needs a native library and Tencent's
// servers): a working IM kept in this process (LocalImServer holds users, groups and messages).
// TIMGroupMemberSucc: one page of a member query and where the next page starts (0: no more).
package com.tencent.imsdk.ext.group;

import com.tencent.imsdk.TIMGroupMemberInfo;

import java.util.List;

public class TIMGroupMemberSucc {
    private final long nextSeq;
    private final List<TIMGroupMemberInfo> memberInfoList;

    public TIMGroupMemberSucc(long nextSeq, List<TIMGroupMemberInfo> memberInfoList) {
        this.nextSeq = nextSeq;
        this.memberInfoList = memberInfoList;
    }

    public long getNextSeq() {
        return nextSeq;
    }

    public List<TIMGroupMemberInfo> getMemberInfoList() {
        return memberInfoList;
    }
}
