/*
 * Carries the settings used to open a paint session. The load mode picks one of a new drawing,
 * loading a draft, two kinds of replay or editing a picture. Beside it sit the picture path, work
 * and folder ids, event id and name, a vip flag, and room fields such as room number, password,
 * wsAddr and groupId. Being Serializable, the whole object can pass through Java serialization.
 * Most setters return this so calls can be chained, and isEditDraft and isReplayDraft classify the
 * load mode.
 */
package net.evretro.pandapaint.paint.model;

import java.io.Serializable;

public class PaintVariables implements Serializable {

    /**
     * Modes are plain ints from 1 to 5. isEditDraft and isReplayDraft split them between them, and
     * any other value satisfies neither.
     */
    public static final int LOAD_MODE_CREATE_NEW_DRAFT = 1;//创建新绘画
    public static final int LOAD_MODE_LOAD_DRAFT = 2;//读取草稿
    public static final int LOAD_MODE_REPLAY_EXTERNAL_DRAFT = 3;//回放外部草稿包
    public static final int LOAD_MODE_REPLAY_LOCAL_DRAFT = 4;//回放本地草稿
    public static final int LOAD_MODE_EDIT_PICTURE = 5;//编辑图片

    /**
     * The NONE constants mark unset values: activeId and roomNum start at -1. activeName, however,
     * starts as an empty string, not ACTIVE_NAME_NONE (null), so comparing it with that constant
     * misses the default.
     */
    public static final String ACTIVE_NAME_NONE = null;
    public static final int ACTIVE_ID_NONE = -1;
    public static final int ROOM_NUM_NONE = -1;

    /**
     * Without a call to setLoadMode, a session opens as a new drawing.
     */
    private int loadMode = LOAD_MODE_CREATE_NEW_DRAFT;

    private String wsAddr;
    private String groupId;
    
    private String picPath;

    private boolean isFixDraft = false;

    public boolean isVip() {
        return vip;
    }

    public void setVip(boolean vip) {
        this.vip = vip;
    }

    private boolean vip = false;

    private String workId = "";

    public String getWorkId() {
        return workId;
    }

    public void setWorkId(String workId) {
        this.workId = workId;
    }

    private String parentFolderId = "";

    /**
     * 活动专用参数
     */
    private int activeId = ACTIVE_ID_NONE;
    private String activeName = "";

    /**
     * 房间链接相关参数
     */
    private int roomNum = ROOM_NUM_NONE;
    private boolean multiPlayer = false;
    private boolean firstJoinRoom = false;
    private String roomPwd = "";

    /**
     * True only for modes 1, 2 and 5; because isReplayDraft covers only 3 and 4, no mode counts as
     * both.
     */
    public boolean isEditDraft() {
        return loadMode == LOAD_MODE_CREATE_NEW_DRAFT || loadMode == LOAD_MODE_LOAD_DRAFT || loadMode == LOAD_MODE_EDIT_PICTURE;
    }

    public boolean isReplayDraft() {
        return loadMode == LOAD_MODE_REPLAY_EXTERNAL_DRAFT || loadMode == LOAD_MODE_REPLAY_LOCAL_DRAFT;
    }

    public int getLoadMode() {
        return loadMode;
    }

    /**
     * Stores any int without checking it against the five constants, so an unknown value makes
     * both classifiers false.
     */
    public PaintVariables setLoadMode(int loadMode) {
        this.loadMode = loadMode;
        return this;
    }

    public String getParentFolderId() {
        return parentFolderId;
    }

    public PaintVariables setParentFolderId(String parentFolderId) {
        this.parentFolderId = parentFolderId;
        return this;
    }

    public int getActiveId() {
        return activeId;
    }

    public PaintVariables setActiveId(int activeId) {
        this.activeId = activeId;
        return this;
    }

    public String getActiveName() {
        return activeName;
    }

    public PaintVariables setActiveName(String activeName) {
        this.activeName = activeName;
        return this;
    }

    public int getRoomNum() {
        return roomNum;
    }

    public PaintVariables setRoomNum(int roomNum) {
        this.roomNum = roomNum;
        return this;
    }

    public boolean isMultiPlayer() {
        return multiPlayer;
    }

    public PaintVariables setMultiPlayer(boolean multiPlayer) {
        this.multiPlayer = multiPlayer;
        return this;
    }

    public boolean isFirstJoinRoom() {
        return firstJoinRoom;
    }

    public PaintVariables setFirstJoinRoom(boolean firstJoinRoom) {
        this.firstJoinRoom = firstJoinRoom;
        return this;
    }

    public String getWsAddr() {
        return wsAddr;
    }

    public PaintVariables setWsAddr(String wsAddr) {
        this.wsAddr = wsAddr;
        return this;
    }

    public String getGroupId() {
        return groupId;
    }

    public PaintVariables setGroupId(String groupId) {
        this.groupId = groupId;
        return this;
    }

    public String getRoomPwd() {
        return roomPwd;
    }

    /**
     * Unlike most setters here, this returns void and so cannot sit in the middle of a chain;
     * setPicPath, setVip and setWorkId behave the same way.
     */
    public void setRoomPwd(String roomPwd) {
        this.roomPwd = roomPwd;
    }

    public String getPicPath() {
        return picPath;
    }

    public void setPicPath(String picPath) {
        this.picPath = picPath;
    }

    public boolean isFixDraft() {
        return isFixDraft;
    }

    public PaintVariables setFixDraft(boolean fixDraft) {
        isFixDraft = fixDraft;
        return this;
    }
}
