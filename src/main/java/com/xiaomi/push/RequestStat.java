/*
 * Records one request outcome: its result code, cost, size, creation time and the simple class
 * name of any exception, and round-trips it through JSON.
 */
package com.xiaomi.push;

import org.json.JSONException;
import org.json.JSONObject;

public class RequestStat {
    private long cost;
    private String exceptionName;
    private int resultCode;
    private long size;
    private long timestamp;

    public RequestStat() {
        this(0, 0, 0, null);
    }

    /**
     * Only the exception's simple class name is kept, e.g. an IOException is stored as
     * "IOException"; a null exception leaves the name null.
     */
    public RequestStat(int resultCode, long cost, long size, Exception e) {
        this.resultCode = resultCode;
        this.cost = cost;
        this.size = size;
        this.timestamp = System.currentTimeMillis();
        if (e != null) {
            this.exceptionName = e.getClass().getSimpleName();
        }
    }

    /**
     * cost, size, ts and wt are required and throw JSONException when missing. A missing "expt"
     * reads back as an empty string rather than null.
     */
    public RequestStat fromJson(JSONObject bucket) throws JSONException {
        this.cost = bucket.getLong("cost");
        this.size = bucket.getLong("size");
        this.timestamp = bucket.getLong("ts");
        this.resultCode = bucket.getInt("wt");
        this.exceptionName = bucket.optString("expt");
        return this;
    }

    public JSONObject toJson() throws JSONException {
        JSONObject bucket = new JSONObject();
        bucket.put("cost", this.cost);
        bucket.put("size", this.size);
        bucket.put("ts", this.timestamp);
        bucket.put("wt", this.resultCode);
        bucket.put("expt", this.exceptionName);
        return bucket;
    }

    public int getResultCode() {
        return this.resultCode;
    }
}
