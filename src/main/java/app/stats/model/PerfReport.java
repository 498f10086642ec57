/*
 * Adds a code plus performance counts and latencies to the common report JSON, returning null when
 * the base JSON or a put fails.
 */
package app.stats.model;

import app.log.api.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public class PerfReport extends ReportBase {

    public int code;

    /**
     * Both perf fields start at -1 and are written as -1 unless a caller assigns them.
     */
    public long perfCounts = -1;

    public long perfLatencies = -1;

    public static PerfReport create() {
        PerfReport perfReport = new PerfReport();
        return perfReport;
    }

    @Override
    public String toJsonString() {
        return super.toJsonString();
    }

    @Override
    public JSONObject toJson() {
        try {
            JSONObject json = super.toJson();
            if (json == null) {
                return null;
            }
            json.put("code", this.code);
            json.put("perfCounts", this.perfCounts);
            json.put("perfLatencies", this.perfLatencies);
            return json;
        } catch (JSONException e) {
            Logger.logException(e);
            return null;
        }
    }
}
