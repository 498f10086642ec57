/*
 * Plain holder for one draft folder. It stores an id and parent id for nesting, a name,
 * timestamps, storage and owner ids, recycle-bin fields and a show flag. Unknown JSON fields are
 * ignored when Jackson reads it.
 */
package net.evretro.pandapaint.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * A draft folder as PaintLocalDao stores it in SQLite; recycleId/recycleTime are set while it is in the recycle bin.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class DraftFolderModel {
    private String id;
    /**
     * Holds the containing folder's id, which forms the folder tree.
     */
    private String parentId;
    private String name;
    /**
     * createTime and modifyTime are 0 until set.
     */
    private long createTime;
    private long modifyTime;
    private String storageId;
    private int userId;
    /**
     * Null on a fresh object, with recycleTime 0, until the folder is moved to the recycle bin.
     */
    private String recycleId;
    private long recycleTime;
    /**
     * Jackson maps isShow and setShow to the JSON key show.
     */
    private boolean show;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getParentId() {
        return parentId;
    }

    public void setParentId(String parentId) {
        this.parentId = parentId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public long getModifyTime() {
        return modifyTime;
    }

    public void setModifyTime(long modifyTime) {
        this.modifyTime = modifyTime;
    }

    public String getStorageId() {
        return storageId;
    }

    public void setStorageId(String storageId) {
        this.storageId = storageId;
    }

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public String getRecycleId() {
        return recycleId;
    }

    public void setRecycleId(String recycleId) {
        this.recycleId = recycleId;
    }

    public long getRecycleTime() {
        return recycleTime;
    }

    public void setRecycleTime(long recycleTime) {
        this.recycleTime = recycleTime;
    }

    public boolean isShow() {
        return show;
    }

    public void setShow(boolean show) {
        this.show = show;
    }
}
