// Stands in for the Tencent IM SDK (com.tencent.imsdk, old TIM API; its AAR needs a native library and Tencent's
// servers): a working IM kept in this process (LocalImServer holds users, groups and messages).
// TIMMessageExt: local operations on a message: remove it from the logged-in user's history.
package com.tencent.imsdk.ext.message;

import com.tencent.imsdk.LocalImServer;
import com.tencent.imsdk.TIMMessage;

public class TIMMessageExt {
    private final TIMMessage message;

    public TIMMessageExt(TIMMessage message) {
        this.message = message;
    }

    public boolean remove() {
        return LocalImServer.get().removeLocal(message);
    }
}
