// Stands in for the Tencent IM SDK (com.tencent.imsdk, old TIM API; its AAR needs a native library and Tencent's
// servers): a working IM kept in this process (LocalImServer holds users, groups and messages).
// TIMVideo: the stored video file of a video element.
package com.tencent.imsdk;

public class TIMVideo {
    String uuid = "";

    public String getUuid() {
        return uuid;
    }

    public void getVideo(String path, TIMCallBack cb) {
        LocalImServer.get().download(uuid, path, cb);
    }
}
