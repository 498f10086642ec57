/*
 * Loads the logged-in user's draft records and draft folders for the current selection label from
 * PaintLocalDao on a worker thread and sorts them newest first through the activity. Its finally
 * block always posts RecentDelLoadDoneRunnable to the UI thread, so the busy flag is released even
 * when loading fails.
 */
package net.evretro.pandapaint.activities;

import java.util.List;

import net.evretro.pandapaint.database.PaintLocalDao;
import net.evretro.pandapaint.common.AppState;
import net.evretro.pandapaint.model.DraftFolderModel;
import net.evretro.pandapaint.paint.model.DrawInfo;

class RecentDelLoadRecycleTask implements Runnable {
    final  RecentDelDraftActivity recycleActivity;
    /**
     * Both lists start null and are filled on the worker thread, then read by
     * RecentDelLoadDoneRunnable on the UI thread.
     */
    List<DrawInfo> drawInfos = null;
    List<DraftFolderModel> folderModels = null;

    RecentDelLoadRecycleTask(RecentDelDraftActivity recentDelDraftActivity) {
        this.recycleActivity = recentDelDraftActivity;
    }

    @Override
    public void run() {
        try {
            int userId = AppState.loginUser.getId();
            String channel = AppState.currentSelection.label;
            this.drawInfos = PaintLocalDao.getInstance().loadDrawInfosByUser(userId, channel, 0L);
            this.folderModels = PaintLocalDao.getInstance().loadDraftFoldersByUser(userId, channel, 0L);
            this.recycleActivity.sortByRecycleTime(this.drawInfos, this.folderModels);
        } catch (Exception e) {
        } finally {
            this.recycleActivity.runOnUiThread(new RecentDelLoadDoneRunnable(this));
        }
    }
}
