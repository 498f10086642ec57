/*
 * Runs after a brush package load: it always hides the loading dialog, then opens the pen picker
 * for the loader's pen type unless the activity is finishing.
 */
package net.evretro.pandapaint.activities;

class BrushLoadCallback implements Runnable {

    private final BrushPackageLoader loader;

    BrushLoadCallback(BrushPackageLoader loader) {
        this.loader = loader;
    }

    @Override
    public void run() {
        loader.activity.dismissBaseLoadingDialog();
        if(!loader.activity.isFinishing()) {
            loader.activity.showSelectPenDialog(loader.penType);
        }
    }
}
