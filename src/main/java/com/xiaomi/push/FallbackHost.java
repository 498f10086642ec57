/*
 * Tracks one host's recent request results in a rolling list of up to MAX_STATS, oldest first.
 * recentFailures reads that list, and compareTo uses the result to order hosts. fromJson and
 * toJson use the keys host, prt and stat, so a stored host round-trips with its history.
 */
package com.xiaomi.push;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.LinkedList;

/**
 * One host of a FallbackInfo with its priority and its last request results. Sorting puts the
 * host with the fewest failures since its last success first, then the higher priority.
 */
class FallbackHost implements Comparable<FallbackHost> {
    private static final int MAX_STATS = 10;
    String host;
    int priority;
    private final LinkedList<RequestStat> stats = new LinkedList<>();

    FallbackHost() {
        this(null, 0);
    }

    FallbackHost(String host) {
        this(host, 0);
    }

    FallbackHost(String host, int priority) {
        this.host = host;
        this.priority = priority;
    }

    /**
     * Keeps the last MAX_STATS results.
     */
    synchronized void applyStat(RequestStat stat) {
        this.stats.add(stat);
        // Once the list exceeds the limit, the oldest result is dropped, so the list never holds
        // more than 10.
        if (this.stats.size() > MAX_STATS) {
            this.stats.removeFirst();
        }
    }

    synchronized int recentFailures() {
        int failures = 0;
        // Counts backwards from the newest result until it reaches result code 0. Codes [0, 5, 0,
        // 3, 3] give 2, and an empty list gives 0.
        for (int i = this.stats.size() - 1; i >= 0 && this.stats.get(i).getResultCode() != 0; i--) {
            failures++;
        }
        return failures;
    }

    @Override
    public int compareTo(FallbackHost other) {
        int byFailures = Integer.compare(recentFailures(), other.recentFailures());
        // When failures tie, the host with the higher priority sorts first; for example, prt 5
        // comes before prt 1.
        return byFailures != 0 ? byFailures : Integer.compare(other.priority, this.priority);
    }

    synchronized FallbackHost fromJson(JSONObject json) throws JSONException {
        this.host = json.getString("host");
        this.priority = json.getInt("prt");
        // Stats are replayed through applyStat, so a stored array longer than 10 keeps only its
        // last 10 entries. A missing key throws JSONException.
        this.stats.clear();
        JSONArray array = json.getJSONArray("stat");
        for (int i = 0; i < array.length(); i++) {
            applyStat(new RequestStat().fromJson(array.getJSONObject(i)));
        }
        return this;
    }

    synchronized JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("host", this.host);
        json.put("prt", this.priority);
        JSONArray array = new JSONArray();
        for (RequestStat stat : this.stats) {
            array.put(stat.toJson());
        }
        json.put("stat", array);
        return json;
    }

    @Override
    public String toString() {
        return this.host + " prt=" + this.priority + " failures=" + recentFailures();
    }
}
