/*
 * Runs draft saves and queued tasks on one background thread started by start6. requestSave
 * records the latest data and wakes the thread. Each pass, under this object's monitor, the thread
 * takes the pending flag and at most one task, then runs the task or saves through the PaintView's
 * DrawInfo, and waits once nothing is left. The static LOCK is held around each pass and around
 * saveNow, so a save on the calling thread never overlaps one on the worker. stop sets a flag that
 * the thread checks at the top of each pass, then wakes it so it can exit.
 */
package net.evretro.pandapaint.paint.manager;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import net.evretro.pandapaint.paint.PaintView;
import net.evretro.pandapaint.paint.layer.LayerManager;
import net.evretro.pandapaint.paint.model.DrawInfo;

public class SaveWorker {

    public static final Object LOCK = new Object();
    /**
     * Held weakly so the worker does not keep the view alive; once the reference is cleared, the
     * save is simply skipped.
     */
    private WeakReference<PaintView> viewRef;
    /**
     * Volatile because requestSave writes it and the worker reads it outside the monitor.
     */
    private volatile DrawInfo.SaveStorageData pendingData;
    private boolean hasPendingSave = false;
    private boolean stopped = false;
    private boolean started = false;
    private ArrayList<Runnable> tasks = new ArrayList<>();

    public void clearPendingSave() {
        synchronized (this) {
            this.hasPendingSave = false;
        }
    }

    /**
     * A second call while started is ignored; after stop, a call resets the state and starts a new
     * thread.
     */
    public void start6(WeakReference<PaintView> viewRef) {

        synchronized (this) {
            if (started) {
                return;
            }
            started = true;
            this.viewRef = viewRef;
            stopped = false;
            hasPendingSave = false;
            tasks.clear();
        }

        new Thread(new Runnable() {
            @Override
            public void run() {

                while (true) {
                    synchronized (LOCK) {
                        boolean shouldSave;
                        WeakReference<PaintView> viewRefTmp;
                        Runnable task = null;

                        // The flag is read and cleared under the monitor, so a request that
                        // arrives during the save sets it again and is handled on the next pass.
                        synchronized (SaveWorker.this) {
                            if (stopped) {
                                return;
                            }

                            shouldSave = hasPendingSave;
                            hasPendingSave = false;
                            viewRefTmp = SaveWorker.this.viewRef;

                            if (!tasks.isEmpty()) {
                                task = tasks.remove(0);
                            }
                        }
                        // A task that throws has its trace printed and the pass goes on to the
                        // save step; a task that completes restarts the loop at once without
                        // waiting.
                        if (task != null) {
                            try {
                                task.run();
                                continue;
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        if (shouldSave && viewRefTmp != null) {
                            try {
                                PaintView paintView = viewRefTmp.get();
                                if (paintView != null) {
                                    DrawInfo drawInfo = paintView.getDrawInfo();
                                    LayerManager layerManager = paintView.getLayerManager();
                                    ActionManager actionManager = paintView.getActionManager();
                                    if (drawInfo != null && layerManager != null && actionManager != null) {
                                        // The field is read here rather than when the flag was
                                        // taken, so the newest requested data is the one written.
                                        int code = drawInfo.save(pendingData);
                                        if (code != DrawInfo.SAVE_OK) {
                                            paintView.onAutoSaveFailed(code);
                                        }
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        }
                    }

                    // The wait is entered only after rechecking both conditions under the same
                    // monitor that requestSave and stop notify on, so a wake-up sent during the
                    // pass is not lost. An interrupt is printed and the loop continues.
                    synchronized (SaveWorker.this) {
                        if (!hasPendingSave && tasks.isEmpty()) {
                            try {
                                SaveWorker.this.wait();
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }

            }
        }).start();
    }

    private volatile boolean autoSave = true;

    /** Whether the canvas auto-saves its draft (a room's canvas, for one, may not). */
    public void setAutoSave(boolean autoSave) {
        this.autoSave = autoSave;
    }

    public boolean isAutoSave() {
        return autoSave;
    }

    /**
     * Writes a pending auto-save at once, on the calling thread (a save of the draft follows and
     * must find it written).
     */
    public void saveNow() {
        // Taking LOCK first makes this wait for any worker pass in progress. Unlike the worker, it
        // ignores the save's return code and does not check the layer or action managers.
        synchronized (LOCK) {
            DrawInfo.SaveStorageData data;
            WeakReference<PaintView> ref;
            synchronized (this) {
                if (!hasPendingSave) {
                    return;
                }
                hasPendingSave = false;
                data = pendingData;
                ref = viewRef;
            }
            PaintView paintView = ref != null ? ref.get() : null;
            if (paintView != null && paintView.getDrawInfo() != null) {
                paintView.getDrawInfo().save(data);
            }
        }
    }

    /**
     * A newer request overwrites older data, so several requests made before the worker wakes end
     * in one save of the last data.
     */
    public void requestSave(DrawInfo.SaveStorageData saveStorageData) {
        synchronized (this) {
            hasPendingSave = true;
            pendingData = saveStorageData;
            notifyAll();
        }
    }


    public void stop() {
        synchronized (this) {
            stopped = true;
            viewRef = null;
            hasPendingSave = false;
            started = false;
            tasks.clear();
            notifyAll();
        }

    }
}
