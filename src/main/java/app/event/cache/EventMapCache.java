/*
 * Cache contract taking a two-level string-keyed report map, plus upload and recording.
 */
package app.event.cache;

import app.stats.model.ReportBase;

import java.util.HashMap;

public interface EventMapCache extends CacheTask, PerfRecorder {
    void setNestedEventMap(HashMap<String, HashMap<String, ReportBase>> eventMap);
}
