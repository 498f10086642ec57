/*
 * Runnable that forwards a layer action to the PaintView's paint event listener, and does nothing
 * when no listener is set.
 */
package net.evretro.pandapaint.paint;

class PaintEventRunnable implements Runnable {
    final PaintView paintView;

    PaintEventRunnable(PaintView paintView) {
        this.paintView = paintView;
    }

    @Override
    public void run() {
        if (this.paintView.paintEventListener != null)
            this.paintView.paintEventListener.onLayerAction();
    }
}
