// Stands in for the Tencent IM SDK (com.tencent.imsdk, old TIM API; its AAR needs a native library and Tencent's
// servers): a working IM kept in this process (LocalImServer holds users, groups and messages).
// TIMImage: one stored size of a sent image; getImage copies it to a local path.
package com.tencent.imsdk;

public class TIMImage {
    final TIMImageType type;
    final String uuid;
    final long width;
    final long height;

    TIMImage(TIMImageType type, String uuid, long width, long height) {
        this.type = type;
        this.uuid = uuid;
        this.width = width;
        this.height = height;
    }

    public TIMImageType getType() {
        return type;
    }

    public String getUuid() {
        return uuid;
    }

    public String getUrl() {
        return LocalImServer.get().urlOf(uuid);
    }

    public long getWidth() {
        return width;
    }

    public long getHeight() {
        return height;
    }

    public void getImage(String path, TIMCallBack cb) {
        LocalImServer.get().download(uuid, path, cb);
    }
}
