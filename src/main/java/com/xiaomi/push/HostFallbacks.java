/*
 * Keeps, for one host name, a list of FallbackInfo snapshots and picks the one that matches the
 * current network. addOrReplace keeps one entry per network name, while fromJson appends whatever
 * it reads. Lookups scan from the end, so the most recently appended match wins. removeStale
 * prunes entries by age, and toJson and fromJson persist the list under "host" and "fbs".
 */
package com.xiaomi.push;

import android.text.TextUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Iterator;

class HostFallbacks {
    private final ArrayList<FallbackInfo> fallbacks;
    private String host;

    public HostFallbacks() {
        this.fallbacks = new ArrayList<>();
    }

    public HostFallbacks(String host) {
        this.fallbacks = new ArrayList<>();
        if (TextUtils.isEmpty(host)) {
            throw new IllegalArgumentException("the host is empty");
        }
        this.host = host;
    }

    /**
     * Each entry is built with the stored host, which seeds it with that host at priority -1
     * before its JSON fallbacks are merged in. Entries are appended without checking for duplicate
     * networks.
     */
    public synchronized HostFallbacks fromJson(JSONObject bucket) throws JSONException {
        this.host = bucket.getString("host");
        JSONArray fbs = bucket.getJSONArray("fbs");
        for (int i = 0; i < fbs.length(); i++) {
            FallbackInfo fb = new FallbackInfo(this.host).fromJson(fbs.getJSONObject(i));
            this.fallbacks.add(fb);
        }
        return this;
    }

    public synchronized JSONObject toJson() throws JSONException {
        JSONObject bucket = new JSONObject();
        bucket.put("host", this.host);
        JSONArray fbs = new JSONArray();
        Iterator it = this.fallbacks.iterator();
        while (it.hasNext()) {
            fbs.put(((FallbackInfo) it.next()).toJson());
        }
        bucket.put("fbs", fbs);
        return bucket;
    }

    public String getHost() {
        return this.host;
    }

    /**
     * Returns the live list, not a copy, so callers share it with the synchronized methods here.
     */
    public ArrayList<FallbackInfo> getFallbacks() {
        return this.fallbacks;
    }

    /**
     * Replaces the first entry with the same networkType in place, keeping its position. Only when
     * the scan finds none does idx reach the size, and the new entry is then appended.
     */
    public synchronized void addOrReplace(FallbackInfo fb) {
        int idx = 0;
        while (true) {
            if (idx < this.fallbacks.size()) {
                if (this.fallbacks.get(idx).isSameNetwork(fb)) {
                    this.fallbacks.set(idx, fb);
                    break;
                }
                idx++;
            } else {
                break;
            }
        }
        if (idx >= this.fallbacks.size()) {
            this.fallbacks.add(fb);
        }
    }

    /**
     * fullTest applies isExpired (ten days, or the TTL on WIFI- networks); otherwise plain TTL
     * validity decides. Walking backwards keeps the indexes of unvisited entries stable during
     * removal.
     */
    public synchronized void removeStale(boolean fullTest) {
        for (int idx = this.fallbacks.size() - 1; idx >= 0; idx--) {
            FallbackInfo fallback = this.fallbacks.get(idx);
            if (fullTest) {
                if (fallback.isExpired()) {
                    this.fallbacks.remove(idx);
                }
            } else if (!fallback.isValid()) {
                this.fallbacks.remove(idx);
            }
        }
    }

    /**
     * Returns null when no entry matches the current network. Before returning a match, it passes
     * that entry's key to GslbHostManager.
     */
    public synchronized FallbackInfo getAvailableFallback() {
        for (int idx = this.fallbacks.size() - 1; idx >= 0; idx--) {
            FallbackInfo fb = this.fallbacks.get(idx);
            if (fb.isCurrentNetwork()) {
                GslbHostManager.getInstance().onHostUpdated(fb.getKey());
                return fb;
            }
        }
        return null;
    }

    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append(this.host);
        sb.append("\n");
        Iterator it = this.fallbacks.iterator();
        while (it.hasNext()) {
            sb.append((FallbackInfo) it.next());
        }
        return sb.toString();
    }
}
