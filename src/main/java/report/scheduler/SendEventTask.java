/*
 * Runnable that carries one PerfReport onto the manager's executor, where queuePerfEvent records
 * it and then flushes or schedules a delayed perf upload.
 */
package report.scheduler;

import app.stats.model.PerfReport;

class SendEventTask implements Runnable {

    private final ReportManager manager;

    private final PerfReport event;

    SendEventTask(ReportManager reportManager, PerfReport perfReport) {
        super();
        this.manager = reportManager;
        this.event = perfReport;
    }

    @Override
    // java.lang.Runnable
    public void run() {
        this.manager.queuePerfEvent(this.event);
    }
}
