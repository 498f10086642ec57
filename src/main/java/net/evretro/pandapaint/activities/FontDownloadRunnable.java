/*
 * Runnable that, when run, sets the download state of the font it was built with to 2; run does
 * nothing else.
 */
package net.evretro.pandapaint.activities;

import net.evretro.pandapaint.model.result.FontsResult;

class FontDownloadRunnable implements Runnable {
    final PaintActivity activity;
    final FontsResult.FontResult font;

    FontDownloadRunnable(PaintActivity activity, FontsResult.FontResult font) {
        this.activity = activity;
        this.font = font;
    }

    @Override
    public void run() {
        this.font.setDownloadState(2);
    }
}
