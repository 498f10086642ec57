/*
 * Interface that takes report items one at a time and then flushes them.
 */
package app.event.cache;

import app.stats.model.ReportBase;

public interface PerfRecorder {
    void record(ReportBase item);
    void flush();
}
