/*
 * A plain holder of a replay file's path, byte length and creation time, bound from JSON with
 * unknown keys ignored.
 */
package net.evretro.pandapaint.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * A downloaded replay file as PaintLocalDao stores it in SQLite.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ReplayCache {
    private String filePath;
    /**
     * Declared as a long, so lengths above the int limit of about 2.1 GB (2^31 − 1 bytes) still
     * fit.
     */
    private long fileLength;
    /**
     * Kept as a string, so any ordering by it follows its text form.
     */
    private String createTime;

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public long getFileLength() {
        return fileLength;
    }

    public void setFileLength(long fileLength) {
        this.fileLength = fileLength;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }
}
