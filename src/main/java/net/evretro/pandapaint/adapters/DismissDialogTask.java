/*
 * Runnable that hides the loading dialog of the adapter's activity; DraftImportCallback posts it
 * onto the UI thread.
 */
package net.evretro.pandapaint.adapters;

class DismissDialogTask implements Runnable
{
    final CloudDraftAdapter adapter;

    DismissDialogTask(CloudDraftAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void run() {
        adapter.activity.dismissBaseLoadingDialog();
    }
}
