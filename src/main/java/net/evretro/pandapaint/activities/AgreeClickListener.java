/*
 * Handles the confirm button of the control-request dialog by replying to the dialog's notice
 * through the activity with code 1.
 */
package net.evretro.pandapaint.activities;

import android.view.View;

class AgreeClickListener implements View.OnClickListener {

    private final ReqControlDialogRunnable dialog;

    AgreeClickListener(ReqControlDialogRunnable dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.activity.replyControlRequest(dialog.notice, 1);
    }
}
