/*
 * Delayed scheduler job that, while any events are pending in the manager, hands an EventFlushTask
 * to the manager's executor so the flush runs on that thread.
 */
package report.scheduler;

import com.xiaomi.push.JobScheduler;

class EventUploadJob extends JobScheduler.Job {

    final ReportManager manager;

    EventUploadJob(ReportManager reportManager) {
        super();
        this.manager = reportManager;
    }

    // job key, also used to cancel this job
    @Override
    public String getJobKey() {
        return "100888";
    }

    @Override // java.lang.Runnable
    public void run() {
        if (this.manager.countPendingEvents() > 0) {
            this.manager.executor.execute(new EventFlushTask(this));
        }
    }
}
