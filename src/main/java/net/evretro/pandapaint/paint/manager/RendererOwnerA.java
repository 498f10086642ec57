package net.evretro.pandapaint.paint.manager;

/**
 * A replay task that runs on the view's event queue; when the GL context is not ready it is posted
 * again through a view event task, which reaches the view through the replay controller it holds.
 */
abstract class RendererOwnerA implements Runnable {
    final ReplayController replay;

    RendererOwnerA(ReplayController replay) {
        this.replay = replay;
    }
}
