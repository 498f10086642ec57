/*
 * Handles a failed capture on the UI thread. It clears the activity's capturing flag first. For a
 * non-PSD export that is being published, it then calls publishPicture with false and the original
 * size, format and share settings. Otherwise it shows the message as an error toast and closes the
 * progress dialog.
 */
package net.evretro.pandapaint.activities;

import net.evretro.pandapaint.StringDecoder;
import net.evretro.pandapaint.utils.ToastHelper;

class ExportResultRunnable implements Runnable {
    final ExportCallback owner;
    final String message;

    ExportResultRunnable(ExportCallback owner, String message) {
        this.owner = owner;
        this.message = message;
    }

    @Override
    public void run() {
        owner.activity.capturing = false;
        // format 2 is the PSD export
        if (owner.publish && owner.format != 2) {
            owner.activity.publishPicture(false, owner.size, owner.format,
                    owner.callback, owner.platform, owner.showShare);
        } else {
            ToastHelper.show(message + StringDecoder.decode(""), ToastHelper.ToastType.ERROR);
            owner.activity.dismissProgressDialog();
        }
    }
}
