package net.evretro.pandapaint.paint.utils.task;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import net.evretro.pandapaint.paint.manager.ActionManager;

/**
 * Runs the file work behind the undo history (cache clean-up, size checks) off the UI and GL
 * threads, one task after another in the order posted.
 */
public class ActionTaskRunner {
    private static final ExecutorService executor = Executors.newSingleThreadExecutor(r -> {
        Thread thread = new Thread(r);
        thread.setDaemon(true);
        return thread;
    });

    /** Queues the task; actionManager names the history it works on and may be null. */
    public static void post(ActionManager actionManager, Runnable task) {
        executor.execute(task);
    }
}
