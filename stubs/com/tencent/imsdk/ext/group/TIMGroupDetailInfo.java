// Stands in for the Tencent IM SDK (com.tencent.imsdk, old TIM API; its AAR needs a native library and Tencent's
// servers): a working IM kept in this process (LocalImServer holds users, groups and messages).
// TIMGroupDetailInfo: a group's id, name, type, owner, avatar, introduction, join rule and member count.
package com.tencent.imsdk.ext.group;

import com.tencent.imsdk.TIMGroupAddOpt;

public class TIMGroupDetailInfo {
    protected String groupId = "";
    protected String groupName = "";
    protected String groupType = "";
    protected String groupOwner = "";
    protected String faceUrl = "";
    protected String groupIntroduction = "";
    protected TIMGroupAddOpt addOption = TIMGroupAddOpt.TIM_GROUP_ADD_AUTH;
    protected long memberNum;
    protected long maxMemberNum;
    protected long createTime;

    public TIMGroupDetailInfo(String groupId, String groupName, String groupType, String groupOwner, String faceUrl,
                              String groupIntroduction, TIMGroupAddOpt addOption,
                              long memberNum, long maxMemberNum, long createTime) {
        this.groupId = groupId;
        this.groupName = groupName;
        this.groupType = groupType;
        this.groupOwner = groupOwner;
        this.faceUrl = faceUrl;
        this.groupIntroduction = groupIntroduction;
        this.addOption = addOption;
        this.memberNum = memberNum;
        this.maxMemberNum = maxMemberNum;
        this.createTime = createTime;
    }

    protected TIMGroupDetailInfo(String groupId) {
        this.groupId = groupId;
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

    public String getGroupOwner() {
        return groupOwner;
    }

    public String getFaceUrl() {
        return faceUrl;
    }

    public String getGroupIntroduction() {
        return groupIntroduction;
    }

    public TIMGroupAddOpt getAddOption() {
        return addOption;
    }

    public long getMemberNum() {
        return memberNum;
    }

    public long getMaxMemberNum() {
        return maxMemberNum;
    }

    public long getCreateTime() {
        return createTime;
    }
}
