/*
 * Confirm handler of the new-draft prompt. It queues ImportLayersTask on the paint view's event
 * queue, which reads the recovered size and files through the chain of outer references.
 */
package net.evretro.pandapaint.paint;

import android.view.View;

class RetryLoadClickListener implements View.OnClickListener {
    final ConfirmNewDraftDialogTask outer;

    RetryLoadClickListener(ConfirmNewDraftDialogTask outer) {
        this.outer = outer;
    }

    @Override
    public void onClick(View view) {
        outer.outer.outer.paintView.queueEvent(new ImportLayersTask(RetryLoadClickListener.this));
    }
}
