/*
 * Delayed scheduler job that, while the summed perf counts in the manager are above zero, hands a
 * PerfFlushTask to the manager's executor so the flush runs on that thread.
 */
package report.scheduler;

import com.xiaomi.push.JobScheduler;

class PerfUploadJob extends JobScheduler.Job {

    final ReportManager manager;

    PerfUploadJob(ReportManager reportManager) {
        super();
        this.manager = reportManager;
    }

    // job key, also used to cancel this job
    @Override
    public String getJobKey() {
        return "100889";
    }

    @Override // java.lang.Runnable
    public void run() {
        if (this.manager.countPendingPerf() > 0) {
            this.manager.executor.execute(new PerfFlushTask(this));
        }
    }
}
