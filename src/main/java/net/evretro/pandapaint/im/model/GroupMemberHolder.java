/*
 * Mutable holder pairing an SDK group member record with the app's BaseUser, plus a selected flag.
 * The references start null and the flag starts false, and all three change only through the
 * setters.
 */
package net.evretro.pandapaint.im.model;

import com.tencent.imsdk.TIMGroupMemberInfo;

import net.evretro.pandapaint.model.result.user.BaseUser;

public class GroupMemberHolder {

    private TIMGroupMemberInfo memberInfo;
    private BaseUser user;
    private boolean selected;

    public TIMGroupMemberInfo getMemberInfo() {
        return memberInfo;
    }

    public BaseUser getUser() {
        return user;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public void setUser(BaseUser user) {
        this.user = user;
    }

    public void setMemberInfo(TIMGroupMemberInfo memberInfo) {
        this.memberInfo = memberInfo;
    }

}
