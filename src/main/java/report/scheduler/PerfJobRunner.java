/*
 * Runnable wrapper that runs a PerfReportJob, which the scheduler posts for an immediate perf
 * upload when the last one is overdue.
 */
package report.scheduler;

import com.xiaomi.push.PerfReportJob;

class PerfJobRunner implements Runnable {

    /**
     * 任务
     */
    final PerfReportJob task;

    PerfJobRunner(ReportManager reportManager, PerfReportJob perfJob) {
        super();
        this.task = perfJob;
    }

    @Override
    // java.lang.Runnable
    public void run() {
        this.task.run();
    }
}
