// Stands in for the Tencent IM SDK (com.tencent.imsdk, old TIM API; its AAR needs a native library and Tencent's
// servers): a working IM kept in this process (LocalImServer holds users, groups and messages).
// TIMGroupPendencyOperationType: how a join request was answered.
package com.tencent.imsdk.ext.group;

public enum TIMGroupPendencyOperationType {
    REFUSE, ACCEPT
}
