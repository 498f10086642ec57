// Stands in for the Tencent IM SDK (com.tencent.imsdk, old TIM API; its AAR needs a native library and Tencent's
// servers): a working IM kept in this process (LocalImServer holds users, groups and messages).
// TIMSnapshot: the stored cover image of a video element.
package com.tencent.imsdk;

public class TIMSnapshot {
    String uuid = "";

    public String getUuid() {
        return uuid;
    }

    public void getImage(String path, TIMCallBack cb) {
        LocalImServer.get().download(uuid, path, cb);
    }
}
