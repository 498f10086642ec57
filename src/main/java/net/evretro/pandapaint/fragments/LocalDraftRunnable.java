/*
 * Forwards run() to the Runnable given at construction; the LocalDraftFragment argument is not
 * kept.
 */
package net.evretro.pandapaint.fragments;

class LocalDraftRunnable implements Runnable {

    final Runnable runnable;

    LocalDraftRunnable(LocalDraftFragment localDraftFragment, Runnable runnable) {
        this.runnable = runnable;
    }

    @Override
    public void run() {
        this.runnable.run();
    }
}
