// Stands in for the Tencent IM SDK (com.tencent.imsdk, old TIM API; its AAR needs a native library and Tencent's
// servers): a working IM kept in this process (LocalImServer holds users, groups and messages).
// TIMGroupSystemElem: a group notice to one user (join request, accepted, kicked, group dismissed, made admin, ...).
package com.tencent.imsdk;

public class TIMGroupSystemElem extends TIMElem {
    final TIMGroupSystemElemType subtype;
    final String groupId;
    final String opUser;
    final byte[] userData;

    TIMGroupSystemElem(TIMGroupSystemElemType subtype, String groupId, String opUser, byte[] userData) {
        this.subtype = subtype;
        this.groupId = groupId;
        this.opUser = opUser;
        this.userData = userData;
    }

    public TIMGroupSystemElemType getSubtype() {
        return subtype;
    }

    public String getGroupId() {
        return groupId;
    }

    public String getOpUser() {
        return opUser;
    }

    public byte[] getUserData() {
        return userData;
    }

    @Override
    public TIMElemType getType() {
        return TIMElemType.GroupSystem;
    }
}
