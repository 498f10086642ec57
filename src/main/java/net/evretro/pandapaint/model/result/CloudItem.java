/*
 * Describes one stored draft: a numeric id and a uuid, a name, file and cover URLs, the cover's
 * pixel size, and creation and update times. Jackson fills all of it from JSON and ignores unknown
 * keys.
 */
package net.evretro.pandapaint.model.result;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * A cloud draft (or one synced version of it), as api/draft/syncDraft stored it.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class CloudItem {
    /**
     * A numeric id that is separate from the uuid string below.
     */
    private int id;
    private String uuid;
    private String name;
    /**
     * The URL of the draft file itself, apart from coverUrl, which is the cover image's address.
     */
    private String fileUrl;
    private String coverUrl;
    /**
     * Cover width and height default to 0 when absent, so any aspect ratio computed from them must
     * guard against dividing by zero.
     */
    private int coverWidth;
    private int coverHeight;
    /**
     * Both times are plain strings, and this class neither parses nor compares them.
     */
    private String createTime;
    private String updateTime;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getFileUrl() {
        return fileUrl;
    }

    public void setFileUrl(String fileUrl) {
        this.fileUrl = fileUrl;
    }

    public String getCoverUrl() {
        return coverUrl;
    }

    public void setCoverUrl(String coverUrl) {
        this.coverUrl = coverUrl;
    }

    public int getCoverWidth() {
        return coverWidth;
    }

    public void setCoverWidth(int coverWidth) {
        this.coverWidth = coverWidth;
    }

    public int getCoverHeight() {
        return coverHeight;
    }

    public void setCoverHeight(int coverHeight) {
        this.coverHeight = coverHeight;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public String getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(String updateTime) {
        this.updateTime = updateTime;
    }
}
