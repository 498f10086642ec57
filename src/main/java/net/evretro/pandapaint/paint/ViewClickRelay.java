/*
 * Click listener that starts a draft save on the PaintView reached through the given
 * SaveDraftListener, passing false to beginSaveDraft.
 */
package net.evretro.pandapaint.paint;

import android.view.View;

class ViewClickRelay implements View.OnClickListener {
    final PaintView.SaveDraftListener saveHandler;
    ViewClickRelay(PaintView.SaveDraftListener saveHandler) {
        this.saveHandler = saveHandler;
    }

    @Override
    public void onClick(View v) {
        saveHandler.paintView.beginSaveDraft(false);
    }
}
