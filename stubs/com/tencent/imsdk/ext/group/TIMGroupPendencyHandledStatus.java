// Stands in for the Tencent IM SDK (com.tencent.imsdk, old TIM API; its AAR needs a native library and Tencent's
// servers): a working IM kept in this process (LocalImServer holds users, groups and messages).
// TIMGroupPendencyHandledStatus: whether a join request is open, or answered by this user or another admin.
package com.tencent.imsdk.ext.group;

public enum TIMGroupPendencyHandledStatus {
    NOT_HANDLED, HANDLED_BY_OTHER, HANDLED_BY_SELF
}
