// Stands in for the Tencent IM SDK (com.tencent.imsdk, old TIM API; its AAR needs a native library and Tencent's
// servers): a working IM kept in this process (LocalImServer holds users, groups and messages).
// TIMConnListener: told of the connection state; in this process the connection never drops.
package com.tencent.imsdk;

public interface TIMConnListener {
}
