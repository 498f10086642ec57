/*
 * Wraps a Runnable as a scheduler task; execute simply calls run.
 */
package com.xiaomi.push;

final class RunnableTask extends TaskScheduler.TaskBase {
    final Runnable runnable;

    RunnableTask(Runnable runnable) {
        this.runnable = runnable;
    }

    @Override
    public void execute() {
        this.runnable.run();
    }
}
