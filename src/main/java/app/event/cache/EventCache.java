/*
 * Cache contract that also receives a shared map of reports grouped by key.
 */
package app.event.cache;

import app.stats.model.ReportBase;

import java.util.ArrayList;
import java.util.HashMap;

public interface EventCache extends CacheTask, PerfRecorder {
    void setEventMap(HashMap<String, ArrayList<ReportBase>> eventMap);
}
