// Stands in for the Tencent IM SDK (com.tencent.imsdk, old TIM API; its AAR needs a native library and Tencent's
// servers): a working IM kept in this process (LocalImServer holds users, groups and messages).
// TIMGroupDetailInfoResult: a group's info with the code of its query (0, or 10010 for a group that is gone).
package com.tencent.imsdk.ext.group;

public class TIMGroupDetailInfoResult extends TIMGroupDetailInfo {
    private final int resultCode;

    public TIMGroupDetailInfoResult(TIMGroupDetailInfo info) {
        super(info.getGroupId(), info.getGroupName(), info.getGroupType(), info.getGroupOwner(), info.getFaceUrl(),
                info.getGroupIntroduction(), info.getAddOption(), info.getMemberNum(),
                info.getMaxMemberNum(), info.getCreateTime());
        resultCode = 0;
    }

    public TIMGroupDetailInfoResult(String groupId, int resultCode) {
        super(groupId);
        this.resultCode = resultCode;
    }

    public int getResultCode() {
        return resultCode;
    }
}
