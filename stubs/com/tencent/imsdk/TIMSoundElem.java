// Stands in for the Tencent IM SDK (com.tencent.imsdk, old TIM API; its AAR needs a native library and Tencent's
// servers): a working IM kept in this process (LocalImServer holds users, groups and messages).
// TIMSoundElem: a voice clip by local path and duration; once sent it is stored under a uuid.
package com.tencent.imsdk;

public class TIMSoundElem extends TIMElem {
    private String path = "";
    private long duration;
    private String uuid = "";
    private long dataSize;

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public String getUuid() {
        return uuid;
    }

    public long getDataSize() {
        return dataSize;
    }

    public void getSoundToFile(String path, TIMCallBack cb) {
        LocalImServer.get().download(uuid, path, cb);
    }

    void upload(LocalImServer server) throws java.io.IOException {
        uuid = server.store(path);
        dataSize = server.fileOf(uuid).length();
    }

    @Override
    public TIMElemType getType() {
        return TIMElemType.Sound;
    }
}
