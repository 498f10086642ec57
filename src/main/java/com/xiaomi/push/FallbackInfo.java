/*
 * Holds, for one host name and one network, a list of alternative hosts together with location
 * fields, a TTL and a fetch timestamp, and turns them into fallback URLs. Entries arrive through
 * the constructor, addHost, updateHosts or fromJson, and all of these go through addFallback, so
 * each host string appears once. Request outcomes are fed back through the record methods into the
 * matching FallbackHost. getSortedHosts orders the entries by FallbackHost's natural ordering, and
 * buildFallbackUrls rewrites a URL onto each of them. isValid and isExpired judge age against the
 * TTL, and toJson and fromJson round-trip the state under the same keys.
 */
package com.xiaomi.push;

import android.text.TextUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;

public class FallbackInfo {
    /**
     * Filled by the first getKey call that has a non-empty isp, and returned unchanged on every
     * later call.
     */
    private String cachedKey;
    public String city;
    public String country;
    /**
     * Alternative hosts; addFallback keeps host strings unique within this list.
     */
    private ArrayList<FallbackHost> fallbackHosts;
    protected String flag;
    public String host;
    public String ip;
    public String isp;
    public String networkType;
    private double percentage;
    public String province;
    /**
     * Creation or fetch time in milliseconds; isValid and isExpired measure age from it.
     */
    private long timestamp;
    /**
     * The constructor sets this to one day (86400000 ms).
     */
    private long ttlMillis;

    /**
     * Builds the key by joining isp, province, city, country and ip with "_". With an empty isp
     * the constant "hardcode_isp" is returned and nothing is cached, so a call made after isp is
     * set computes the real key.
     */
    public synchronized String getKey() {
        String join;
        if (!TextUtils.isEmpty(this.cachedKey)) {
            return this.cachedKey;
        }
        if (TextUtils.isEmpty(this.isp)) {
            return "hardcode_isp";
        }
        join = StringUtils.join(new String[]{this.isp, this.province, this.city, this.country, this.ip}, "_");
        this.cachedKey = join;
        return join;
    }

    /**
     * The iterator's own remove is used so that entries can be dropped while the list is being
     * walked.
     */
    private synchronized void removeByHost(String hostName) {
        Iterator<FallbackHost> iter = this.fallbackHosts.iterator();
        while (iter.hasNext()) {
            if (TextUtils.equals(iter.next().host, hostName)) {
                iter.remove();
            }
        }
    }

    /**
     * Any existing entry for the same host is removed before appending, so the new entry wins and
     * ends up last in the list.
     */
    synchronized void addFallback(FallbackHost fb) {
        removeByHost(fb.host);
        this.fallbackHosts.add(fb);
    }

    /**
     * An empty host name throws before the list is seeded. Otherwise the list starts with hostName
     * itself at priority -1, stamped with the current time.
     */
    public FallbackInfo(String hostName) {
        this.percentage = 0.1d;
        this.ttlMillis = 86400000;
        this.fallbackHosts = new ArrayList<>();
        this.networkType = "";
        if (TextUtils.isEmpty(hostName)) {
            throw new IllegalArgumentException("the host is empty");
        }
        this.timestamp = System.currentTimeMillis();
        this.fallbackHosts.add(new FallbackHost(hostName, -1));
        this.networkType = GslbHostManager.getNetworkName();
        this.host = hostName;
    }

    /**
     * ttl, pct, ts and fbs are required and throw JSONException when absent, while the string
     * fields fall back to empty strings through optString. Each parsed fallback goes through
     * addFallback, so a JSON entry with the same host as an existing one, such as the
     * constructor's seed, replaces it.
     */
    public synchronized FallbackInfo fromJson(JSONObject bucket) throws JSONException {
        this.networkType = bucket.optString("net");
        this.ttlMillis = bucket.getLong("ttl");
        this.percentage = bucket.getDouble("pct");
        this.timestamp = bucket.getLong("ts");
        this.city = bucket.optString("city");
        this.province = bucket.optString("prv");
        this.country = bucket.optString("cty");
        this.isp = bucket.optString("isp");
        this.ip = bucket.optString("ip");
        this.host = bucket.optString("host");
        this.flag = bucket.optString("xf");
        JSONArray fbs = bucket.getJSONArray("fbs");
        for (int i = 0; i < fbs.length(); i++) {
            FallbackHost fb = new FallbackHost();
            fb.fromJson(fbs.getJSONObject(i));
            addFallback(fb);
        }
        return this;
    }

    public synchronized JSONObject toJson() throws JSONException {
        JSONObject bucket;
        bucket = new JSONObject();
        bucket.put("net", this.networkType);
        bucket.put("ttl", this.ttlMillis);
        bucket.put("pct", this.percentage);
        bucket.put("ts", this.timestamp);
        bucket.put("city", this.city);
        bucket.put("prv", this.province);
        bucket.put("cty", this.country);
        bucket.put("isp", this.isp);
        bucket.put("ip", this.ip);
        bucket.put("host", this.host);
        bucket.put("xf", this.flag);
        JSONArray fbs = new JSONArray();
        Iterator<FallbackHost> it = this.fallbackHosts.iterator();
        while (it.hasNext()) {
            fbs.put(it.next().toJson());
        }
        bucket.put("fbs", fbs);
        return bucket;
    }

    /**
     * Copies the list into an array before sorting, so the stored order stays as it was.
     */
    public synchronized ArrayList<String> getSortedHosts(boolean withPort) {
        ArrayList<String> sortedHosts;
        FallbackHost[] hosts = new FallbackHost[this.fallbackHosts.size()];
        this.fallbackHosts.toArray(hosts);
        Arrays.sort(hosts);
        sortedHosts = new ArrayList<>();
        for (FallbackHost fb : hosts) {
            if (withPort) {
                sortedHosts.add(fb.host);
            } else {
                // Without ports, everything from the first colon on is cut, e.g. "host:8080"
                // becomes "host"; a name with no colon is kept whole.
                String name = fb.host;
                int index = fb.host.indexOf(":");
                if (index != -1) {
                    name = fb.host.substring(0, index);
                }
                sortedHosts.add(name);
            }
        }
        return sortedHosts;
    }

    public synchronized ArrayList<String> getHostNames() {
        return getSortedHosts(false);
    }

    public void setPercentage(double percentage) {
        this.percentage = percentage;
    }

    /**
     * Zero and negative durations are rejected, and the stored TTL then stays unchanged.
     */
    public void setTtl(long ttl) {
        if (ttl <= 0) {
            throw new IllegalArgumentException("the duration is invalid " + ttl);
        }
        this.ttlMillis = ttl;
    }

    public synchronized void addHost(String hostName) {
        addFallback(new FallbackHost(hostName));
    }

    public void recordSuccessHost(String hostName, long duration, long size) {
        recordResult(hostName, 0, duration, size, null);
    }

    public void recordFailureHost(String hostName, long duration, long size, Exception e) {
        recordResult(hostName, -1, duration, size, e);
    }

    /**
     * Result code 0 marks success and -1 marks failure, as passed by the two wrappers above.
     */
    public void recordResult(String hostName, int resultCode, long duration, long size, Exception e) {
        updateStat(hostName, new RequestStat(resultCode, duration, size, e));
    }

    /**
     * Only the first entry whose host equals hostName receives the stat; a name that is not in the
     * list is ignored.
     */
    public synchronized void updateStat(String hostName, RequestStat stat) {
        Iterator<FallbackHost> it = this.fallbackHosts.iterator();
        while (true) {
            if (!it.hasNext()) {
                break;
            }
            FallbackHost fb = it.next();
            if (TextUtils.equals(hostName, fb.host)) {
                fb.applyStat(stat);
                break;
            }
        }
    }

    /**
     * Matching uses only the URL's host part, without its port; a malformed URL records nothing.
     */
    public void recordSuccess(String url, long duration, long size) {
        try {
            recordSuccessHost(new URL(url).getHost(), duration, size);
        } catch (MalformedURLException e) {
        }
    }

    public void recordFailure(String url, long duration, long size, Exception e) {
        try {
            recordFailureHost(new URL(url).getHost(), duration, size, e);
        } catch (MalformedURLException e2) {
        }
    }

    /**
     * Puts the given hosts at the top of the list. Existing entries with the same names are
     * removed first, walking backwards so that removals don't shift unvisited indexes. The highest
     * priority among the remaining entries is then found.
     */
    public synchronized void updateHosts(String[] hosts) {
        int maxPriority = 0;
        for (int idx = this.fallbackHosts.size() - 1; idx >= 0; idx--) {
            for (String hostName : hosts) {
                if (TextUtils.equals(this.fallbackHosts.get(idx).host, hostName)) {
                    this.fallbackHosts.remove(idx);
                    break;
                }
            }
        }
        for (FallbackHost fb : this.fallbackHosts) {
            if (fb.priority > maxPriority) {
                maxPriority = fb.priority;
            }
        }
        // earlier entries in the given array get higher priorities than all remaining hosts
        for (int idx2 = 0; idx2 < hosts.length; idx2++) {
            // With two hosts and a highest remaining priority of 5, the first gets 2+5-0 = 7 and
            // the second 6; with no entries left the priorities are 2 and 1.
            addFallback(new FallbackHost(hosts[idx2], (hosts.length + maxPriority) - idx2));
        }
    }

    /**
     * Compares against the name GslbHostManager reports at call time, so after a network change
     * the entry no longer matches.
     */
    public boolean isCurrentNetwork() {
        return TextUtils.equals(this.networkType, GslbHostManager.getNetworkName());
    }

    public boolean isSameNetwork(FallbackInfo fb) {
        return TextUtils.equals(this.networkType, fb.networkType);
    }

    public void reset(String hostName) {
    }

    /**
     * True while the age since timestamp is below the TTL; with the constructor's TTL, that is for
     * one day.
     */
    public boolean isValid() {
        return System.currentTimeMillis() - this.timestamp < this.ttlMillis;
    }

    /**
     * Accepts only URLs whose host equals this.host and returns one URL per sorted entry, keeping
     * the protocol and file. target.getPort() is passed to HostPort.parse as the default port, and
     * java.net.URL reports -1 when no port is given. An empty URL or a foreign host throws
     * IllegalArgumentException, and a MalformedURLException is rethrown unchecked.
     */
    public ArrayList<String> buildFallbackUrls(String url) {
        try {
            if (TextUtils.isEmpty(url)) {
                throw new IllegalArgumentException("the url is empty.");
            } else {
                URL target = new URL(url);
                if (TextUtils.equals(target.getHost(), this.host)) {
                    ArrayList<String> urls = new ArrayList<>();
                    Iterator it = getSortedHosts(true).iterator();
                    while (it.hasNext()) {
                        HostPort hp = HostPort.parse((String) it.next(), target.getPort());
                        urls.add(new URL(target.getProtocol(), hp.getHost(), hp.getPort(), target.getFile()).toString());
                    }
                    return urls;
                }
                throw new IllegalArgumentException("the url is not supported by the fallback");
            }
        } catch (Throwable th) {
            throw rethrow(th);
        }
    }

    /**
     * The hard limit is the larger of the TTL and ten days (864000000 ms), but on networks whose
     * name starts with "WIFI-" passing the TTL is enough. Example: with a one-day TTL, a WIFI-
     * entry expires after one day and any other entry after ten.
     */
    boolean isExpired() {
        long maxInvalidDuration = this.ttlMillis;
        if (864000000 >= this.ttlMillis) {
            maxInvalidDuration = 864000000;
        }
        long duration = System.currentTimeMillis() - this.timestamp;
        return duration > maxInvalidDuration || (duration > this.ttlMillis && this.networkType.startsWith("WIFI-"));
    }

    /**
     * Prints the network name, the key, then one line per fallback host in stored order, not
     * sorted order.
     */
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append(this.networkType);
        sb.append("\n");
        sb.append(getKey());
        for (FallbackHost fb : this.fallbackHosts) {
            sb.append("\n");
            sb.append(fb.toString());
        }
        sb.append("\n");
        return sb.toString();
    }

    // rethrows any throwable, checked ones included, without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The cast is unchecked, so at run time the original throwable is thrown unchanged and
        // nothing is ever returned.
        throw (T) thrown;
    }
}
