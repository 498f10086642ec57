/*
 * Runnable that carries one EventReport onto the manager's executor, where queueEvent records it
 * and then flushes or schedules a delayed upload.
 */
package report.scheduler;

import app.stats.model.EventReport;

class RecordEventTask implements Runnable {

    private final ReportManager manager;

    private final EventReport event;

    RecordEventTask(ReportManager reportManager, EventReport eventReport) {
        super();
        this.manager = reportManager;
        this.event = eventReport;
    }

    @Override
    // java.lang.Runnable
    public void run() {
        this.manager.queueEvent(this.event);
    }
}
