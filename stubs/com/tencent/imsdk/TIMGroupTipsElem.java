// Stands in for the Tencent IM SDK (com.tencent.imsdk, old TIM API; its AAR needs a native library and Tencent's
// servers): a working IM kept in this process (LocalImServer holds users, groups and messages).
// TIMGroupTipsElem: a notice in a group conversation that members joined, left, were kicked or changed role.
package com.tencent.imsdk;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TIMGroupTipsElem extends TIMElem {
    final TIMGroupTipsType tipsType;
    final String groupId;
    final String opUser;
    final List<String> userList = new ArrayList<>();
    final Map<String, TIMUserProfile> changedUserInfo = new HashMap<>();
    TIMUserProfile opUserInfo;

    TIMGroupTipsElem(TIMGroupTipsType tipsType, String groupId, String opUser) {
        this.tipsType = tipsType;
        this.groupId = groupId;
        this.opUser = opUser;
    }

    public TIMGroupTipsType getTipsType() {
        return tipsType;
    }

    public String getGroupId() {
        return groupId;
    }

    public String getOpUser() {
        return opUser;
    }

    public TIMUserProfile getOpUserInfo() {
        return opUserInfo;
    }

    public List<String> getUserList() {
        return userList;
    }

    public Map<String, TIMUserProfile> getChangedUserInfo() {
        return changedUserInfo;
    }

    @Override
    public TIMElemType getType() {
        return TIMElemType.GroupTips;
    }
}
