/*
 * Confirm action of the discard-draft prompt: it gives up the draft, then opens a new canvas with
 * the width, height and ppi held by the ExitClickListener.
 */
package net.evretro.pandapaint.activities;

import android.view.View;

class ConfirmGiveUpClickListener implements View.OnClickListener {

    private final ExitClickListener exit;

    ConfirmGiveUpClickListener(ExitClickListener exit) {
        this.exit = exit;
    }

    @Override
    public void onClick(View v) {
        exit.activity.paintView.giveUpDraft();
        exit.activity.newCanvas(exit.width, exit.height, exit.ppi);
    }
}
