package report.scheduler;

import com.xiaomi.push.o0000oo;

/**
 * Only runs the wrapped task. The manager argument is not kept.
 */
class EventJobRunner implements Runnable {

    /**
     * 任务
     */
    final o0000oo task;

    EventJobRunner(ReportManager reportManager, o0000oo eventJob) {
        super();
        this.task = eventJob;
    }

    @Override
    // java.lang.Runnable
    public void run() {
        this.task.run();
    }
}
