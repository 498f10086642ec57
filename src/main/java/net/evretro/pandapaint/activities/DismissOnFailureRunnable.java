/*
 * Posted to the UI thread when the template download throws. It closes the activity's loading
 * dialog so the user is not left waiting on a download that ended.
 */
package net.evretro.pandapaint.activities;

class DismissOnFailureRunnable implements Runnable {
    final TemplateDownloadRunnable templateDownload;

    DismissOnFailureRunnable(TemplateDownloadRunnable templateDownload) {
        this.templateDownload = templateDownload;
    }

    @Override
    public void run() {
        templateDownload.activity.dismissBaseLoadingDialog();
    }
}
