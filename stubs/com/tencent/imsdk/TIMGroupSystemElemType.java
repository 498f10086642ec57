// Stands in for the Tencent IM SDK (com.tencent.imsdk, old TIM API; its AAR needs a native library and Tencent's
// servers): a working IM kept in this process (LocalImServer holds users, groups and messages).
// TIMGroupSystemElemType: what a group system message tells its one receiver.
package com.tencent.imsdk;

public enum TIMGroupSystemElemType {
    TIM_GROUP_SYSTEM_ADD_GROUP_REQUEST_TYPE,
    TIM_GROUP_SYSTEM_ADD_GROUP_ACCEPT_TYPE,
    TIM_GROUP_SYSTEM_ADD_GROUP_REFUSE_TYPE,
    TIM_GROUP_SYSTEM_KICK_OFF_FROM_GROUP_TYPE,
    TIM_GROUP_SYSTEM_DELETE_GROUP_TYPE,
    TIM_GROUP_SYSTEM_REVOKE_GROUP_TYPE,
    TIM_GROUP_SYSTEM_GRANT_ADMIN_TYPE,
    TIM_GROUP_SYSTEM_CANCEL_ADMIN_TYPE
}
