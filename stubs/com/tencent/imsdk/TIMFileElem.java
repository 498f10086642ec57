// Stands in for the Tencent IM SDK (com.tencent.imsdk, old TIM API; its AAR needs a native library and Tencent's
// servers): a working IM kept in this process (LocalImServer holds users, groups and messages).
// TIMFileElem: a file by local path and name; once sent it is stored and reachable by its URL.
package com.tencent.imsdk;

public class TIMFileElem extends TIMElem {
    private String path = "";
    private String fileName = "";
    private String uuid = "";
    private long fileSize;

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public long getFileSize() {
        return fileSize;
    }

    public String getUuid() {
        return uuid;
    }

    public void getUrl(final TIMValueCallBack<String> cb) {
        final String url = LocalImServer.get().urlOf(uuid);
        LocalImServer.post(() -> {
            if (url == null) {
                cb.onError(6006, "file not stored");
            } else {
                cb.onSuccess(url);
            }
        });
    }

    void upload(LocalImServer server) throws java.io.IOException {
        uuid = server.store(path);
        fileSize = server.fileOf(uuid).length();
    }

    @Override
    public TIMElemType getType() {
        return TIMElemType.File;
    }
}
