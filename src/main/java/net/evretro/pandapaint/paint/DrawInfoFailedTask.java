/*
 * Runs on the paint view's event queue after draw info fails to load. It marks the load as
 * unsuccessful, shows an error toast and closes the activity.
 */
package net.evretro.pandapaint.paint;

import net.evretro.pandapaint.R;
import net.evretro.pandapaint.utils.ResourceHelper;
import net.evretro.pandapaint.utils.ToastHelper;

class DrawInfoFailedTask implements Runnable {
    final DrawInfoLoadListener outer;

    DrawInfoFailedTask(DrawInfoLoadListener listener) {
        outer = listener;
    }

    @Override
    public void run() {
        outer.paintView.isLoadDrawInfoSuccess = false;
        ToastHelper.show(ResourceHelper.getString(R.string.load_fail), ToastHelper.ToastType.ERROR);
        outer.paintView.finishActivity();
    }
}
