/*
 * Mutable holder, extending GroupMsgBase, that lets one object carry a group's detail info, a
 * group pendency item and a user profile together. Each field is read and replaced through its own
 * accessor with no checks or copying, and each stays null until its setter is called.
 */
package net.evretro.pandapaint.im.model;

import com.tencent.imsdk.TIMUserProfile;
import com.tencent.imsdk.ext.group.TIMGroupDetailInfoResult;
import com.tencent.imsdk.ext.group.TIMGroupPendencyItem;

import net.evretro.pandapaint.model.GroupMsgBase;

public class GroupInfoHolder extends GroupMsgBase {

    private TIMUserProfile userProfile;
    private TIMGroupDetailInfoResult groupDetailInfo;
    private TIMGroupPendencyItem pendencyItem;

    public TIMGroupDetailInfoResult getGroupDetailInfo() {
        return groupDetailInfo;
    }

    public TIMGroupPendencyItem getPendencyItem() {
        return pendencyItem;
    }

    public TIMUserProfile getUserProfile() {
        return userProfile;
    }

    public void setGroupDetailInfo(TIMGroupDetailInfoResult groupDetailInfo) {
        this.groupDetailInfo = groupDetailInfo;
    }

    public void setPendencyItem(TIMGroupPendencyItem pendencyItem) {
        this.pendencyItem = pendencyItem;
    }

    public void setUserProfile(TIMUserProfile userProfile) {
        this.userProfile = userProfile;
    }

}
