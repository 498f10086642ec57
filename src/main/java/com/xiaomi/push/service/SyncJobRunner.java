/*
 * Runnable meant to be handed to an executor; when it finishes, it always clears the manager's
 * syncing flag, whether or not a task failed.
 */
package com.xiaomi.push.service;

import app.log.api.Logger;

/**
 * 依次执行所有待同步任务
 */
class SyncJobRunner implements Runnable {
    final SyncManager syncManager;


    SyncJobRunner(SyncManager syncManager) {
        this.syncManager = syncManager;
    }

    @Override
    public void run() {
        try {
            // An Exception escaping one task ends the loop, so the remaining tasks wait for a
            // later run, while syncing is still reset below.
            for (SyncManager.SyncTask syncTask : this.syncManager.pendingTasks.values()) {
                syncTask.run();
            }
        } catch (Exception e) {
            Logger.logInfo("Sync job exception :" + e.getMessage());
        }
        this.syncManager.syncing = false;
    }
}
