/*
 * Runs on the UI thread after a draft import completes. It reaches the activity through the
 * callback chain and closes the activity's loading dialog.
 */
package net.evretro.pandapaint.activities;

class DismissLoadingRunnable implements Runnable {

    final DraftImportCallback draftImportCallback;

    DismissLoadingRunnable(DraftImportCallback draftImportCallback) {
        this.draftImportCallback = draftImportCallback;
    }

    @Override
    public void run() {
        draftImportCallback.installRunnable.templateDownload.activity.dismissBaseLoadingDialog();
    }
}
