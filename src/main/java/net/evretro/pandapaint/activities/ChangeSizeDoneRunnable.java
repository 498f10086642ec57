/*
 * After a resize, reloads the scaled image at the parent's path into the activity, passing true.
 */
package net.evretro.pandapaint.activities;

class ChangeSizeDoneRunnable implements Runnable {

    private final ChangeSizeRunnable parent;

    ChangeSizeDoneRunnable(ChangeSizeRunnable parent) {
        this.parent = parent;
    }

    @Override
    public void run() {
        parent.activity.loadScaledImage(parent.path, true);
    }
}
