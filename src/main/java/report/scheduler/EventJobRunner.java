/*
 * Runnable wrapper that runs an EventReportJob, which the scheduler posts for an immediate event
 * upload when the last one is overdue.
 */
package report.scheduler;

import com.xiaomi.push.EventReportJob;

class EventJobRunner implements Runnable {

    /**
     * 任务
     */
    final EventReportJob task;

    EventJobRunner(ReportManager reportManager, EventReportJob eventJob) {
        super();
        this.task = eventJob;
    }

    @Override
    // java.lang.Runnable
    public void run() {
        this.task.run();
    }
}
