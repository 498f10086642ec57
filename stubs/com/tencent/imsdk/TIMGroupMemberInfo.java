// Stands in for the Tencent IM SDK (com.tencent.imsdk, old TIM API; its AAR needs a native library and Tencent's
// servers): a working IM kept in this process (LocalImServer holds users, groups and messages).
// TIMGroupMemberInfo: a member of a group: user id, role (200 member, 300 admin, 400 owner), name card.
package com.tencent.imsdk;

public class TIMGroupMemberInfo {
    public static final int ROLE_MEMBER = 200;
    public static final int ROLE_ADMIN = 300;
    public static final int ROLE_OWNER = 400;

    final String user;
    protected int role = ROLE_MEMBER;
    protected String nameCard = "";

    public TIMGroupMemberInfo(String user) {
        this.user = user;
    }

    public String getUser() {
        return user;
    }

    public int getRole() {
        return role;
    }

    public String getNameCard() {
        return nameCard;
    }

    public void setNameCard(String nameCard) {
        this.nameCard = nameCard;
    }
}
