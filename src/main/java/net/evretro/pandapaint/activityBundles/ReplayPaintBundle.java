/*
 * Holds the replay screen's start arguments and converts them to and from an Android Bundle under
 * fixed string keys. toBundle writes each field, and readFromBundle reads each one back,
 * overwriting the current value. A round trip therefore restores every field. The replay type
 * travels as its enum ordinal, so reordering or inserting constants changes what stored ordinals
 * mean.
 */
package net.evretro.pandapaint.activityBundles;

import android.os.Bundle;

import net.evretro.pandapaint.model.result.user.BaseUser;
import net.evretro.pandapaint.model.result.work.Picture;

/**
 * 回放页的启动参数，与 Bundle 互相转换
 */
public class ReplayPaintBundle {

    public enum ReplayType {
        /** 本地草稿（草稿在 ReplayActivity.drawInfo 中） */
        DRAFT,
        /** 作品 */
        WORK
    }

    /**
     * Changing a key's string makes bundles written under the old key read back as defaults.
     */
    private static final String KEY_TYPE = "replay_type";
    private static final String KEY_PICTURE = "picture";
    private static final String KEY_USER = "user";
    private static final String KEY_MULTI_PLAYER = "multi_player";
    private static final String KEY_VIP = "vip";
    private static final String KEY_WORK_ID = "work_id";
    private static final String KEY_USER_LEVEL = "user_level";
    private static final String KEY_FOLDER_NAME = "folder_name";
    private static final String KEY_REPLAY_FLAG = "replay_flag";

    private ReplayType replayType;
    private Picture picture;
    private BaseUser user;
    private boolean multiPlayer;
    private boolean vip;
    private String workId;
    private int userLevel;
    private String folderName;
    private boolean replayFlag;

    public Bundle toBundle() {
        Bundle bundle = new Bundle();
        // A null type writes no key at all. readFromBundle then sees the default -1 and restores
        // null.
        if (replayType != null) {
            bundle.putInt(KEY_TYPE, replayType.ordinal());
        }
        bundle.putParcelable(KEY_PICTURE, picture);
        bundle.putParcelable(KEY_USER, user);
        bundle.putBoolean(KEY_MULTI_PLAYER, multiPlayer);
        bundle.putBoolean(KEY_VIP, vip);
        bundle.putString(KEY_WORK_ID, workId);
        bundle.putInt(KEY_USER_LEVEL, userLevel);
        bundle.putString(KEY_FOLDER_NAME, folderName);
        bundle.putBoolean(KEY_REPLAY_FLAG, replayFlag);
        return bundle;
    }

    public void readFromBundle(Bundle bundle) {
        // A null bundle leaves every field as it was rather than resetting it.
        if (bundle == null) {
            return;
        }
        // Giving the bundle this class's loader lets it unmarshal the Picture and BaseUser
        // parcelables read below.
        bundle.setClassLoader(getClass().getClassLoader());
        int type = bundle.getInt(KEY_TYPE, -1);
        // Any ordinal outside the enum's range, including the -1 default for a missing key, yields
        // null instead of an index exception. For example, 1 gives WORK and 2 gives null.
        replayType = type >= 0 && type < ReplayType.values().length ? ReplayType.values()[type] : null;
        picture = bundle.getParcelable(KEY_PICTURE);
        user = bundle.getParcelable(KEY_USER);
        // Missing boolean and int keys fall back to false and 0. Missing strings and parcelables
        // fall back to null.
        multiPlayer = bundle.getBoolean(KEY_MULTI_PLAYER);
        vip = bundle.getBoolean(KEY_VIP);
        workId = bundle.getString(KEY_WORK_ID);
        userLevel = bundle.getInt(KEY_USER_LEVEL);
        folderName = bundle.getString(KEY_FOLDER_NAME);
        replayFlag = bundle.getBoolean(KEY_REPLAY_FLAG);
    }

    public ReplayType getReplayType() {
        return replayType;
    }

    public void setReplayType(ReplayType replayType) {
        this.replayType = replayType;
    }

    public Picture getPicture() {
        return picture;
    }

    public void setPicture(Picture picture) {
        this.picture = picture;
    }

    public BaseUser getUser() {
        return user;
    }

    public void setUser(BaseUser user) {
        this.user = user;
    }

    public boolean isMultiPlayer() {
        return multiPlayer;
    }

    public void setMultiPlayer(boolean multiPlayer) {
        this.multiPlayer = multiPlayer;
    }

    public boolean isVip() {
        return vip;
    }

    public void setVip(boolean vip) {
        this.vip = vip;
    }

    public String getWorkId() {
        return workId;
    }

    public void setWorkId(String workId) {
        this.workId = workId;
    }

    public int getUserLevel() {
        return userLevel;
    }

    public void setUserLevel(int userLevel) {
        this.userLevel = userLevel;
    }

    public void setFolderName(String folderName) {
        this.folderName = folderName;
    }

    public void setReplayFlag(boolean replayFlag) {
        this.replayFlag = replayFlag;
    }
}
