/*
 * Plain serializable holder for a group's details (face URL, join option, introduction, id, name
 * and notice), with a getter and a setter for each. No method validates or derives values.
 */
package net.evretro.pandapaint.im.model;

import com.tencent.imsdk.TIMGroupAddOpt;

import java.io.Serializable;

/**
 * 群组detail
 */
public class PtwGroupDetailInfoModel implements Serializable{
    private String faceUrl;
    /**
     * Join option from the IM SDK. As a field of a Serializable class, its value must itself be
     * serializable when an instance is serialized.
     */
    private TIMGroupAddOpt addOpt;
    private String introduction;
    private String groupId;
    private String groupName, notice;

    public void setExtraLongA(long a) {
    }

    public void setExtraLongB(long b) {
    }

    public String getFaceUrl() {
        return faceUrl;
    }

    public TIMGroupAddOpt getAddOpt() {
        return addOpt;
    }

    public String getIntroduction() {
        return introduction;
    }

    public String getGroupId() {
        return groupId;
    }

    public String getGroupName() {
        return groupName;
    }

    public String getNotice() {
        return notice;
    }

    public void setAddOpt(TIMGroupAddOpt addOpt) {
        this.addOpt = addOpt;
    }

    public void setIntroduction(String introduction) {
        this.introduction = introduction;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public void setNotice(String notice) {
        this.notice = notice;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public void setFaceUrl(String faceUrl) {
        this.faceUrl = faceUrl;
    }
}
