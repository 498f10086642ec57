/*
 * Runs tasks off the caller's thread through one cached thread pool owned by an eagerly built
 * singleton. The pool reuses idle threads and starts new ones when all are busy, with no upper
 * limit.
 */
package net.evretro.pandapaint.utils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class BackgroundExecutor {

    public static BackgroundExecutor instance = new BackgroundExecutor();

    private ExecutorService executor;

    {
        executor = Executors.newCachedThreadPool();
    }

    public void execute(Runnable r) {
        executor.execute(r);
    }

    private BackgroundExecutor() {
    }
}
