/*
 * Runs from the view's event queue and passes both flags of the PaintViewTask that queued it to
 * startReplay.
 */
package net.evretro.pandapaint.paint.manager;

class RendererRunTask implements Runnable{

    final PaintViewTask task;
    RendererRunTask(PaintViewTask task) {
        this.task=task;
    }

    @Override
    public void run() {
        task.replay.startReplay(task.firstFlag, task.secondFlag);
    }
}
