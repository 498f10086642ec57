/*
 * Runnable that, when run on the manager's executor, flushes the event cache through the job's
 * ReportManager.
 */
package report.scheduler;

class EventFlushTask implements Runnable {

    /**
     * JOB
     */
    final EventUploadJob job;

    EventFlushTask(EventUploadJob eventUploadJob) {
        super();
        this.job = eventUploadJob;
    }

    @Override
    // java.lang.Runnable
    public void run() {
        this.job.manager.flushEvents();
    }
}
