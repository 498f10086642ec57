package net.evretro.pandapaint.paint.manager;

/**
 * A replay task that runs on the view's event queue; when the GL context is not ready it is posted
 * again through a view event task, which reaches the view through the replay controller it holds.
 */
abstract class RendererOwnerB implements Runnable {
    final ReplayController replay;

    RendererOwnerB(ReplayController replay) {
        this.replay = replay;
    }
}
