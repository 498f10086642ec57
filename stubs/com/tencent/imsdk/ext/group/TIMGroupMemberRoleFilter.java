// Stands in for the Tencent IM SDK (com.tencent.imsdk, old TIM API; its AAR needs a native library and Tencent's
// servers): a working IM kept in this process (LocalImServer holds users, groups and messages).
// TIMGroupMemberRoleFilter: which members a member query returns.
package com.tencent.imsdk.ext.group;

public enum TIMGroupMemberRoleFilter {
    All, Admin, Normal
}
