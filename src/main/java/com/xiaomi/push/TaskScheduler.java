package com.xiaomi.push;

/**
 * Tasks run by TaskExecutor: execute does the work.
 */
public class TaskScheduler {
    public static abstract class TaskBase implements Runnable {
        public abstract void execute();

        @Override
        public void run() {
            execute();
        }
    }
}
