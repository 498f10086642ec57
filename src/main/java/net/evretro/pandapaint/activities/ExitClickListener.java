/*
 * Discards the current draft and opens a new canvas with the given width, height and ppi, asking
 * first when the draft is large. ConfirmGiveUpClickListener reads these fields and performs the
 * same discard once the user confirms.
 */
package net.evretro.pandapaint.activities;

import android.view.View;

import net.evretro.pandapaint.R;
import net.evretro.pandapaint.dialog.CommonDialog;

class ExitClickListener implements View.OnClickListener {

    final PaintActivity activity;
    final int width;
    final int height;
    final int ppi;

    ExitClickListener(PaintActivity activity, int width, int height, int ppi) {
        this.activity = activity;
        this.width = width;
        this.height = height;
        this.ppi = ppi;
    }

    @Override
    public void onClick(View view) {
        // Ask for confirmation before discarding a draft with more than 100 strokes
        if(activity.paintView.getDrawLineCount(true) > 100) {
            CommonDialog.Builder builder = new CommonDialog.Builder(activity);
            builder.setTitle(R.string.hint);
            // The 100 fills the message's format placeholder and matches the threshold tested
            // above.
            builder.setMessage(String.format(activity.getString(R.string.quite_draft_confirm), 100));
            builder.setConfirmButton(R.string.sure, new ConfirmGiveUpClickListener(this));
            // The cancel button has no listener, so choosing it triggers no discard.
            builder.setCancelButton(R.string.cancel, null);
            builder.build().show();
        } else {
            // With 100 strokes or fewer the draft is dropped without a prompt; for example, 100
            // strokes are discarded directly, while 101 asks first.
            activity.paintView.giveUpDraft();
            activity.newCanvas(width, height, ppi);
        }
    }
}
