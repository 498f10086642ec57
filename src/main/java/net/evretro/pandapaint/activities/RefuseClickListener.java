/*
 * Handles the cancel button of the control-request dialog by replying to the dialog's notice
 * through the activity with code 2.
 */
package net.evretro.pandapaint.activities;

import android.view.View;

class RefuseClickListener implements View.OnClickListener {

    private final ReqControlDialogRunnable dialog;

    RefuseClickListener(ReqControlDialogRunnable dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.activity.replyControlRequest(dialog.notice, 2);
    }
}
