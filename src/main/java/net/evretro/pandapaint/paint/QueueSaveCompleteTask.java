/*
 * Posted with a delay while replay is busy. It puts retryTask, the waiting SaveDraftWorker, back
 * on the paint view's event queue.
 */
package net.evretro.pandapaint.paint;

class QueueSaveCompleteTask implements Runnable {
    final SaveDraftWorker outer;
    final Runnable retryTask;

    QueueSaveCompleteTask(SaveDraftWorker outer, Runnable retryTask) {
        this.outer = outer;
        this.retryTask = retryTask;
    }

    @Override
    public void run() {
        outer.outer.outer.paintView.queueEvent(retryTask);
    }
}
