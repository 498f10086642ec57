// Stands in for the Tencent IM SDK (com.tencent.imsdk, old TIM API; its AAR needs a native library and Tencent's
// servers): a working IM kept in this process (LocalImServer holds users, groups and messages).
// TIMElemType: the kind of a message element.
package com.tencent.imsdk;

public enum TIMElemType {
    Text, Image, Sound, Custom, File, GroupTips, Face, GroupSystem, Video
}
