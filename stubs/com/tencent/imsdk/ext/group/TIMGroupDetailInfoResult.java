// Stands in for the Tencent IM SDK (com.tencent.imsdk, old TIM API; its AAR needs a native library and Tencent's
// servers): a working IM kept in this process (LocalImServer holds users, groups and messages).
// TIMGroupDetailInfoResult: a group's info with the code of its query (0, or 10010 for a group that is gone).
package com.tencent.imsdk.ext.group;

public class TIMGroupDetailInfoResult extends TIMGroupDetailInfo {
    private final int resultCode;
    private final String resultInfo;

    public TIMGroupDetailInfoResult(TIMGroupDetailInfo info) {
        super(info.getGroupId(), info.getGroupName(), info.getGroupType(), info.getGroupOwner(), info.getFaceUrl(),
                info.getGroupIntroduction(), info.getGroupNotification(), info.getAddOption(), info.getMemberNum(),
                info.getMaxMemberNum(), info.getCreateTime());
        resultCode = 0;
        resultInfo = "";
    }

    public TIMGroupDetailInfoResult(String groupId, int resultCode, String resultInfo) {
        super(groupId);
        this.resultCode = resultCode;
        this.resultInfo = resultInfo;
    }

    public int getResultCode() {
        return resultCode;
    }

    public String getResultInfo() {
        return resultInfo;
    }
}
