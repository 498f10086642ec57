/*
 * Runnable that, when run on the manager's executor, flushes the perf cache through the job's
 * ReportManager.
 */
package report.scheduler;

class PerfFlushTask implements Runnable {

    /**
     * JOB
     */
    final PerfUploadJob job;

    PerfFlushTask(PerfUploadJob perfUploadJob) {
        super();
        this.job = perfUploadJob;
    }

    @Override
    // java.lang.Runnable
    public void run() {
        this.job.manager.flushPerf();
    }
}
