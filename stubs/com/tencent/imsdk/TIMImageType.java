// Stands in for the Tencent IM SDK (com.tencent.imsdk, old TIM API; its AAR needs a native library and Tencent's
// servers): a working IM kept in this process (LocalImServer holds users, groups and messages).
// TIMImageType: the sizes an image element is kept in: as sent, and a thumb.
package com.tencent.imsdk;

public enum TIMImageType {
    Original, Thumb
}
