/*
 * Runs on the UI thread after RecentDelLoadRecycleTask: unless the activity is finishing, it hands
 * the loaded lists to the adapter, which may still be null if loading threw.
 */
package net.evretro.pandapaint.activities;

class RecentDelLoadDoneRunnable implements Runnable {
    final  RecentDelLoadRecycleTask task;

    RecentDelLoadDoneRunnable(RecentDelLoadRecycleTask loadRecycleTask) {
        this.task = loadRecycleTask;
    }

    @Override
    public void run() {
        if (this.task.recycleActivity.adapter != null && !this.task.recycleActivity.isFinishing()) {
            this.task.recycleActivity.adapter.updateData(this.task.drawInfos, this.task.folderModels, true);
            this.task.recycleActivity.adapter.notifyDataSetChanged();
        }
        // The busy flag is cleared and the refresh animation ended even when the adapter update is
        // skipped.
        this.task.recycleActivity.isDeleting = false;
        this.task.recycleActivity.refreshLayout.finishRefresh();
    }
}
