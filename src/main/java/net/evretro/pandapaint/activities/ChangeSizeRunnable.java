/*
 * Resizes the paint view's canvas, writes the new ppi to both the draw data and the autosave draw
 * data, and then requests a render.
 */
package net.evretro.pandapaint.activities;

import net.evretro.pandapaint.paint.model.DrawInfo;

class ChangeSizeRunnable implements Runnable {

    final PaintActivity activity;
    private final int width;
    private final int height;
    private final int ppi;
    final String path;

    ChangeSizeRunnable(PaintActivity activity, int width, int height, int ppi, String path) {
        this.activity = activity;
        this.width = width;
        this.height = height;
        this.ppi = ppi;
        this.path = path;
    }

    @Override
    public void run() {
        activity.paintView.changeSize(width, height);
        DrawInfo drawInfo = activity.paintView.getDrawInfo();
        // Without draw info only the size changes, and the ppi is not recorded anywhere.
        if(drawInfo != null) {
            drawInfo.getDrawDataBuilder().setPpi(ppi);
            drawInfo.getAutoSaveDrawDataBuilder().setPpi(ppi);
        }
        activity.paintView.requestRender();
        // A null path means there is no image follow-up; otherwise ChangeSizeDoneRunnable is
        // posted to handler2 to reload the image.
        if(path != null) {
            activity.handler2.post(new ChangeSizeDoneRunnable(this));
        }
    }
}
