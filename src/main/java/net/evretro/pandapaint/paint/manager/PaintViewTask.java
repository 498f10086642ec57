/*
 * Calls rescaleDataOnce on the replay controller on the current thread. Then, if the weakly held
 * PaintView has not been collected, it queues a RendererRunTask on it that starts the replay with
 * the two stored flags; a collected view skips only the start.
 */
package net.evretro.pandapaint.paint.manager;

import java.lang.ref.WeakReference;

import net.evretro.pandapaint.paint.PaintView;

class PaintViewTask implements Runnable {

    final boolean firstFlag;
    final boolean secondFlag;

    final WeakReference viewRef;

    final ReplayController replay;

    PaintViewTask(ReplayController replayController, WeakReference viewReference,
                       boolean mode, boolean flag) {
        replay = replayController;
        this.viewRef = viewReference;
        this.firstFlag =mode;
        this.secondFlag =flag;
    }

    @Override
    public void run() {
        replay.rescaleDataOnce();
        PaintView paintView = (PaintView) viewRef.get();
        if (paintView != null) {
            paintView.queueEvent(new RendererRunTask(this));
        }

    }
}
