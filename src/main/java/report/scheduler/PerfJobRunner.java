package report.scheduler;

import com.xiaomi.push.o0000O0;

/**
 * Only runs the wrapped task. The manager argument is not kept.
 */
class PerfJobRunner implements Runnable {

    /**
     * 任务
     */
    final o0000O0 task;

    PerfJobRunner(ReportManager reportManager, o0000O0 perfJob) {
        super();
        this.task = perfJob;
    }

    @Override
    // java.lang.Runnable
    public void run() {
        this.task.run();
    }
}
