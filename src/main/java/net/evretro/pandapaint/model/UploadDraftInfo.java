/*
 * Tracks the state of one draft upload that several threads read and write. That state covers the
 * list of drafts and the index of the current one, its uuid, name and resulting file and cover
 * URLs, and byte lengths for the draft, the cover and the total. It also holds the cover size, an
 * object count with a success count, and uploading and cancelled flags. Every instance method is
 * synchronized on the object, so each single read or write is atomic and visible to other threads.
 * A read-then-write sequence across two calls is not atomic.
 */
package net.evretro.pandapaint.model;

import java.util.List;

import net.evretro.pandapaint.paint.model.DrawInfo;
import net.evretro.pandapaint.utils.AppSignature;

public class UploadDraftInfo {
    private List<DrawInfo> mUploadDrafts;
    /**
     * Starts at 0 and changes only through setmUploadIndex. If two threads advance it by calling
     * get and then set without holding the instance lock, both can read 1 and both write 2, losing
     * one step.
     */
    private int mUploadIndex = 0;
    private String mUuid;
    private String mName;
    private String mFileUrl;
    private String mCoverUrl;
    private boolean isUploadingDraft = false;
    private boolean isCancelUpload = false;
    /**
     * The long lengths are read and written under the lock, which also rules out the torn 64-bit
     * values that plain non-volatile long fields may show.
     */
    private long totalLength;
    private long uploadDraftLength;
    private long uploadCoverLength;
    private int coverWidth;
    private int coverHeight;
    private int uploadObjCount = 0;
    /**
     * Counting a success with get and then set is not atomic. If the value is 2 and two threads
     * each read it and write 3, one success is lost. Wrapping both calls in synchronized (info)
     * gives the correct 4.
     */
    private int uploadObjSuccessCount = 0;

    /**
     * This method is static and unsynchronized: it returns AppSignature.getSignatureHash() and
     * reads none of this object's state.
     */
    public static String getRetStr() {
        return AppSignature.getSignatureHash();
    }

    public synchronized int getCoverHeight() {
        return coverHeight;
    }

    public synchronized int getCoverWidth() {
        return coverWidth;
    }

    public synchronized long getTotalLength() {
        return totalLength;
    }

    public synchronized long getUploadCoverLength() {
        return uploadCoverLength;
    }

    public synchronized long getUploadDraftLength() {
        return uploadDraftLength;
    }

    public synchronized int getUploadObjCount() {
        return uploadObjCount;
    }

    public synchronized int getUploadObjSuccessCount() {
        return uploadObjSuccessCount;
    }

    public synchronized String getmCoverUrl() {
        return mCoverUrl;
    }

    public synchronized String getmFileUrl() {
        return mFileUrl;
    }

    public synchronized String getmName() {
        return mName;
    }

    /**
     * Returns the stored list reference itself, so any later change to the list's contents happens
     * outside this object's lock.
     */
    public synchronized List<DrawInfo> getmUploadDrafts() {
        return mUploadDrafts;
    }

    public synchronized int getmUploadIndex() {
        return mUploadIndex;
    }

    public synchronized String getmUuid() {
        return mUuid;
    }

    /**
     * Reads and writes of this flag share the object's lock, so a cancel set on one thread is seen
     * by any thread that checks this method afterwards.
     */
    public synchronized boolean isCancelUpload() {
        return isCancelUpload;
    }

    public synchronized boolean isUploadingDraft() {
        return isUploadingDraft;
    }

    public synchronized void setCancelUpload(boolean cancelUpload) {
        isCancelUpload = cancelUpload;
    }

    public synchronized void setCoverHeight(int coverHeight) {
        this.coverHeight = coverHeight;
    }

    public synchronized void setCoverWidth(int coverWidth) {
        this.coverWidth = coverWidth;
    }

    public synchronized void setTotalLength(long totalLength) {
        this.totalLength = totalLength;
    }

    public synchronized void setUploadCoverLength(long uploadCoverLength) {
        this.uploadCoverLength = uploadCoverLength;
    }

    public synchronized void setUploadDraftLength(long uploadDraftLength) {
        this.uploadDraftLength = uploadDraftLength;
    }

    public synchronized void setUploadObjCount(int uploadObjCount) {
        this.uploadObjCount = uploadObjCount;
    }

    public synchronized void setUploadObjSuccessCount(int uploadObjSuccessCount) {
        this.uploadObjSuccessCount = uploadObjSuccessCount;
    }

    public synchronized void setUploadingDraft(boolean uploadingDraft) {
        isUploadingDraft = uploadingDraft;
    }

    public synchronized void setmCoverUrl(String mCoverUrl) {
        this.mCoverUrl = mCoverUrl;
    }

    public synchronized void setmFileUrl(String mFileUrl) {
        this.mFileUrl = mFileUrl;
    }

    public synchronized void setmName(String mName) {
        this.mName = mName;
    }

    /**
     * Stores the given reference as is, without copying, so the caller and this object share the
     * same list.
     */
    public synchronized void setmUploadDrafts(List<DrawInfo> mUploadDrafts) {
        this.mUploadDrafts = mUploadDrafts;
    }

    public synchronized void setmUploadIndex(int mUploadIndex) {
        this.mUploadIndex = mUploadIndex;
    }

    public synchronized void setmUuid(String mUuid) {
        this.mUuid = mUuid;
    }
}
