// Stands in for the Tencent IM SDK (com.tencent.imsdk, old TIM API; its AAR needs a native library and Tencent's
// servers): a working IM kept in this process (LocalImServer holds users, groups and messages).
// TIMMessageLocator: names a revoked message.
package com.tencent.imsdk.ext.message;

public class TIMMessageLocator {
    public final long uniqueId;

    public TIMMessageLocator(long uniqueId) {
        this.uniqueId = uniqueId;
    }
}
