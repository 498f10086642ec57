// Stands in for the Tencent IM SDK (com.tencent.imsdk, old TIM API; its AAR needs a native library and Tencent's
// servers): a working IM kept in this process (LocalImServer holds users, groups and messages).
// TIMGroupBaseInfo: a group in the list of the user's groups.
package com.tencent.imsdk.ext.group;

public class TIMGroupBaseInfo {
    private final String groupId;
    private final String groupName;
    private final String groupType;
    private final String faceUrl;

    public TIMGroupBaseInfo(String groupId, String groupName, String groupType, String faceUrl) {
        this.groupId = groupId;
        this.groupName = groupName;
        this.groupType = groupType;
        this.faceUrl = faceUrl;
    }

    public String getGroupId() {
        return groupId;
    }

    public String getGroupName() {
        return groupName;
    }

    public String getGroupType() {
        return groupType;
    }

    public String getFaceUrl() {
        return faceUrl;
    }
}
