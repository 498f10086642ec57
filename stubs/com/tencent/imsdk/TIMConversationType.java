// Stands in for the Tencent IM SDK (com.tencent.imsdk, old TIM API; its AAR needs a native library and Tencent's
// servers): a working IM kept in this process (LocalImServer holds users, groups and messages).
// TIMConversationType: one-to-one, group or system conversation.
package com.tencent.imsdk;

public enum TIMConversationType {
    C2C, Group, System
}
