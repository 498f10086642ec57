/*
 * Receives the draw info load result and passes each outcome to the paint view's event queue as a
 * task, so view state changes on the thread that runs queued events. Completion does nothing.
 */
package net.evretro.pandapaint.paint;

class DrawInfoLoadListener implements PaintView.DrawInfoCallback {
    final PaintView paintView;
    final boolean requireGlReady;

    DrawInfoLoadListener(PaintView paintView, boolean requireGlReady) {
        this.paintView = paintView;
        this.requireGlReady = requireGlReady;
    }

    @Override
    public void onLoadFailed() {
        paintView.queueEvent(new DrawInfoFailedTask(DrawInfoLoadListener.this));
    }

    @Override
    public void onSuccess() {
        paintView.queueEvent(new DrawInfoLoadedTask(DrawInfoLoadListener.this));
    }

    @Override
    public void onComplete() {
    }
}
