/*
 * Save-then-new-canvas button: shows a loading dialog with the saving text, then saves the draft.
 * SaveDraftCallback later reads activity, width, height and ppi from this object to open the new
 * canvas.
 */
package net.evretro.pandapaint.activities;

import android.view.View;

import net.evretro.pandapaint.R;

class SaveDraftClickListener implements View.OnClickListener {

    final PaintActivity activity;
    final int width;
    final int height;
    final int ppi;

    SaveDraftClickListener(PaintActivity activity, int width, int height, int ppi) {
        this.activity = activity;
        this.width = width;
        this.height = height;
        this.ppi = ppi;
    }

    @Override
    public void onClick(View v) {
        activity.showBaseLoadingDialog(false, false, activity.getString(R.string.saving));
        activity.paintView.saveDraft(new SaveDraftCallback(this));
    }
}
