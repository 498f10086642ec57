/*
 * Queues a LoadDrawInfoTask on the paint view's event queue when run, so the load itself runs
 * there.
 */
package net.evretro.pandapaint.paint;

class LoadDrawInfoDispatchTask implements Runnable {
    final PaintView paintView;

    LoadDrawInfoDispatchTask(PaintView paintView) {
        this.paintView = paintView;
    }

    @Override
    public void run() {
        paintView.queueEvent(new LoadDrawInfoTask(LoadDrawInfoDispatchTask.this));
    }
}
