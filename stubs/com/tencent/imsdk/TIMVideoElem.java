// Stands in for the Tencent IM SDK (com.tencent.imsdk, old TIM API; its AAR needs a native library and Tencent's
// servers): a working IM kept in this process (LocalImServer holds users, groups and messages).
// TIMVideoElem: a received video and its cover image (the app sends none).
package com.tencent.imsdk;

public class TIMVideoElem extends TIMElem {
    private String snapshotPath = "";
    private final TIMVideo video = new TIMVideo();
    private final TIMSnapshot snapshot = new TIMSnapshot();

    public String getSnapshotPath() {
        return snapshotPath;
    }

    public TIMSnapshot getSnapshotInfo() {
        return snapshot;
    }

    public TIMVideo getVideoInfo() {
        return video;
    }

    @Override
    public TIMElemType getType() {
        return TIMElemType.Video;
    }
}
