/*
 * Marks draw info as loaded and starts replay preparation, unless requireGlReady is set and the
 * view's GL flag is still false.
 */
package net.evretro.pandapaint.paint;

class DrawInfoLoadedTask implements Runnable {
    final DrawInfoLoadListener outer;

    DrawInfoLoadedTask(DrawInfoLoadListener listener) {
        outer = listener;
    }

    @Override
    public void run() {
        outer.paintView.isLoadDrawInfoSuccess = true;
        if (!outer.requireGlReady || outer.paintView.ifGLReady) {
            outer.paintView.prepareReplay();
        }
    }
}
