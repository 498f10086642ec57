/*
 * Resolves hosts to ranked lists of fallback addresses by querying a GSLB resolver over HTTPS, and
 * caches the answers both in memory and in a JSON file named after the current process. A single
 * process-wide manager, built by init (through a factory if one was set first), answers getBucket:
 * it returns a valid cached entry, or else runs a throttled fetch in which loadBuckets calls
 * queryGslb and stores the answer through putBucket and persistHosts. The instance map hosts holds
 * per-host fallbacks, and the static map buckets holds reserved entries; both are written to and
 * read back from the same cache file. ensureLoaded fills hosts from that file lazily, once per
 * process, and methods that read or change hosts synchronize on it first.
 */
package com.xiaomi.push;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Process;
import android.text.TextUtils;

import app.log.api.Logger;

import com.xiaomi.push.service.RegionConfig;
import com.xiaomi.push.service.module.PushChannelRegion;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GslbHostManager {
    /**
     * Assigned only by init and cleared by setFactory; getInstance throws while it is null.
     */
    private static GslbHostManager instance;

    /**
     * Reserved entries keyed by host, shared by every instance and guarded by locking the map
     * itself. They come from the "reserved" part of a response, from the cache file and from
     * updateHostIp.
     */
    protected static Map<String, FallbackInfo> buckets = new HashMap<String, FallbackInfo>();

    /**
     * Static, so the cache file is read at most once per process; clearHosts does not reset it.
     */
    protected static boolean loaded = false;

    /**
     * Assigned by init. Every method except getNetworkName uses it without a null check, so init
     * must run before any other call.
     */
    protected static Context appContext;

    /**
     * Per-host fallback sets, filled lazily by ensureLoaded and written out by persistHosts; lock
     * this map before reading or changing it.
     */
    protected Map<String, HostFallbacks> hosts;

    /**
     * Optional; when it is null, queryGslb uses NetworkUtils.httpGet instead.
     */
    protected HttpFetcher fetcher;

    /**
     * Hosts it rejects get null from getBucket and are ignored by putBucket and by reserved-entry
     * storing.
     */
    private HostFilter hostFilter;

    private String uuid = "0";

    /**
     * Consecutive failed fetches, 0 to 15; together with lastLoadTime it spaces the retries in
     * fetchBucketThrottled.
     */
    private long failCount = 0;
    private long lastLoadTime = 0;

    /**
     * When set before init, init builds the instance through it, and the package name and app
     * version are not passed on.
     */
    private static HostManagerFactory factory;

    public static interface HostManagerFactory{
        public GslbHostManager create(Context context, HostFilter hostFilter, HttpFetcher fetcher, String uuid);
    }

    /**
     * A fetch that throws IOException makes queryGslb move on to the next candidate URL.
     */
    public static interface HttpFetcher {
        String fetch(String url) throws IOException;
    }

    protected GslbHostManager(Context context, HostFilter filter, HttpFetcher httpFetcher, String uuid)
    {
        // Passes null package name and version, so the full constructor derives both from the
        // context.
        this(context, filter, httpFetcher, uuid, null, null);
    }

    /**
     * A null filter becomes a DefaultHostFilter bound to this manager, and the given uuid replaces
     * the "0" default. getAppVersion reads the static appContext, which init assigns before it
     * calls this constructor.
     */
    protected GslbHostManager(Context context, HostFilter filter, HttpFetcher httpFetcher, String uuid, String packageName, String appVersion) {
        this.hosts = new HashMap<String, HostFallbacks>();
        this.uuid = "0";
        this.failCount = 0L;
        this.lastLoadTime = 0L;
        this.fetcher = httpFetcher;
        if (filter == null)
            filter = new DefaultHostFilter(this);
        this.hostFilter = filter;
        this.uuid = uuid;
        if (packageName == null)
            packageName = context.getPackageName();

        if (appVersion == null)
            appVersion = getAppVersion();
    }

    /**
     * Throws IllegalStateException before the first init, or after setFactory has cleared the
     * instance.
     */
    public static synchronized GslbHostManager getInstance() {
        if (instance == null) {
            throw new IllegalStateException("the host manager is not initialized yet.");
        }
        return instance;
    }

    /**
     * Gives "unknown" when the context, the service or the active network is missing, or when
     * anything throws. Network type 1 gives "WIFI-" plus the SSID; any other type gives its type
     * name and subtype name joined by "-", such as "MOBILE-LTE".
     */
    static String getNetworkName() {
        if (appContext == null) {
            return "unknown";
        }
        try {
            ConnectivityManager connectivityManager = (ConnectivityManager)appContext.getSystemService("connectivity");
            if (connectivityManager == null) {
                return "unknown";
            }
            NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
            if (networkInfo == null) {
                return "unknown";
            }
            if (networkInfo.getType() != 1) {
                return networkInfo.getTypeName() + "-" + networkInfo.getSubtypeName();
            }
            WifiManager wifiManager = (WifiManager)appContext.getSystemService("wifi");
            if ((wifiManager != null) && (wifiManager.getConnectionInfo() != null)) {
                return "WIFI-" + wifiManager.getConnectionInfo().getSSID();
            }
            return "unknown";
        } catch (Throwable e) {
        }
        return "unknown";
    }

    // Mixes the low nibble of every byte whose high nibble is not 0xF with its high nibble and the string length.
    static String encodeParam(String value)
    {
        try
        {
            // The length counts chars while the loop runs over UTF-8 bytes. For example, "ab" has
            // length 2, and 'a' (0x61) becomes ((6+2)&0xF)^1 = 9 under high nibble 0x60, giving
            // 0x69 'i'; 'b' gives 'j', so the result is "ij". On an encoding failure the input
            // comes back unchanged.
            int length = value.length();
            byte[] bytes = value.getBytes("UTF-8");
            for (int i = 0; i < bytes.length; i++) {
                int high = bytes[i] & 0xF0;
                if (high != 240)
                    bytes[i] = (byte)((((byte)(bytes[i] >> 4) + length & 0xF) ^ bytes[i] & 0xF) | high);
            }
            return new String(bytes);
        }
        catch (UnsupportedEncodingException e)
        {
        }

        return value;
    }

    /**
     * Resolves the given hosts, every cached host and the resolver host in one query. It returns a
     * list aligned with the grown argument list: entry n is the new FallbackInfo for
     * hostList.get(n), or null when there was no answer. The argument list is extended in place,
     * so callers index the results through their own list, and fetchBucketThrottled reads position
     * 0 for the host it added first. Network and JSON errors are only logged and leave nulls
     * behind.
     */
    private ArrayList<FallbackInfo> loadBuckets(ArrayList<String> hostList)
    {
        // Pruning first means hosts that were left with no fallbacks are not added to the query.
        pruneHosts();
        synchronized (this.hosts){
            ensureLoaded();
            for (String host : this.hosts.keySet()) {
                if (!hostList.contains(host)) {
                    hostList.add(host);
                }
            }
        }
        // True when no reserved entries exist or when an expired one is dropped below; it becomes
        // the reserved=1 flag, which asks the server to send reserved entries again.
        boolean containInvalidHost = buckets.isEmpty();

        synchronized (buckets) {
            // Iterates over an array snapshot so that entries can be removed from the map inside
            // the loop.
            Object[] reservedBuckets = buckets.values().toArray();
            int count = reservedBuckets.length;
            for (int j = 0; j < count; j++)
            {
                FallbackInfo reservedBucket = (FallbackInfo)reservedBuckets[j];
                if (reservedBucket.isValid()) continue;
                buckets.remove(reservedBucket.host);
                containInvalidHost = true;
            }
        }

        // The resolver host is always part of the query, so its own fallbacks are refreshed as
        // well.
        if (!hostList.contains(getResolverHost())) {
            hostList.add(getResolverHost());
        }
        // Pre-filling with nulls lets result.set(n, ...) work for any n, and hosts without an
        // answer stay null.
        ArrayList<FallbackInfo> result = new ArrayList<FallbackInfo>(hostList.size());
        for (int k = 0; k < hostList.size(); k++) {
            result.add(null);
        }
        try
        {
            String netType;
            // The same key is used later to read the per-network object from the response.
            if (NetworkUtils.isWifi(appContext))
                netType = "wifi";
            else {
                netType = "wap";
            }


            String response = queryGslb(hostList, netType, this.uuid, containInvalidHost);
            if (!TextUtils.isEmpty(response)) {
                JSONObject responseJson = new JSONObject(response);
                Logger.logVerbose(response);
                // Only a response with status "OK" is parsed. The "R" object must hold province,
                // city, isp, ip and country; otherwise getString throws and the catch discards the
                // response, though results stored in the list before an exception are still kept
                // at the end.
                if ("OK".equalsIgnoreCase(responseJson.getString("S"))) {
                    JSONObject resultJson = responseJson.getJSONObject("R");
                    String province = resultJson.getString("province");
                    String city = resultJson.getString("city");
                    String isp = resultJson.getString("isp");
                    String ip = resultJson.getString("ip");
                    String country = resultJson.getString("country");

                    JSONObject hostsJson = resultJson.getJSONObject(netType);
                    Logger.logDebug("get bucket: net=" + isp + ", hosts=" + hostsJson.toString());
                    for (int n = 0; n < hostList.size(); n++) {
                        String host = (String)hostList.get(n);
                        JSONArray fallbackArray = hostsJson.optJSONArray(host);
                        if (fallbackArray == null){
                            Logger.logInfo("no bucket found for " + host);
                            continue;
                        }

                        FallbackInfo bucket = new FallbackInfo(host);
                        // Weights fall with position: ["a","b","c"] gives a=3, b=2 and c=1. Empty
                        // strings are skipped but still count toward the array length.
                        for (int index = 0; index < fallbackArray.length(); index++) {
                            String fallbackHost = fallbackArray.getString(index);
                            if (TextUtils.isEmpty(fallbackHost)) continue;
                            bucket.addFallback(new FallbackHost(fallbackHost, fallbackArray.length() - index));
                        }
                        result.set(n, bucket);
                        bucket.country = country;
                        bucket.province = province;
                        bucket.isp = isp;
                        bucket.ip = ip;
                        bucket.city = city;
                        // stat-percent, stat-domain and ttl come from the shared "R" object, so
                        // the same values apply to every host in the response; ttl is given in
                        // seconds and stored in milliseconds.
                        if (resultJson.has("stat-percent")) {
                            bucket.setPercentage(resultJson.getDouble("stat-percent"));
                        }
                        if (resultJson.has("stat-domain")) {
                            bucket.reset(resultJson.getString("stat-domain"));
                        }
                        if (resultJson.has("ttl")) {
                            bucket.setTtl(resultJson.getInt("ttl") * 1000L);
                        }
                        onHostUpdated(bucket.getKey());
                    }

                    JSONObject reservedJson = resultJson
                            .optJSONObject("reserved");
                    if (reservedJson != null) {
                        // The default lifetime is 604800000 ms, which is seven days, unless
                        // "reserved-ttl" gives one in seconds.
                        long reservedTtl = 604800000L;
                        if (resultJson.has("reserved-ttl")) {
                            reservedTtl = resultJson.getInt("reserved-ttl") * 1000L;
                        }
                        Iterator<String> keyIterator = reservedJson.keys();
                        while (keyIterator.hasNext()) {
                            String reservedHost = (String)keyIterator.next();
                            JSONArray fallbackArray = reservedJson
                                    .optJSONArray(reservedHost);
                            if (fallbackArray == null) {
                                Logger.logInfo("no bucket found for "
                                        + reservedHost); continue;
                            }
                            FallbackInfo reservedBucket = new FallbackInfo(reservedHost);
                            reservedBucket.setTtl(reservedTtl);
                            for (int index = 0; index < fallbackArray.length(); index++) {
                                String fallbackHost = fallbackArray.getString(index);
                                if (TextUtils.isEmpty(fallbackHost)) continue;
                                reservedBucket.addFallback(new FallbackHost(fallbackHost, fallbackArray.length() - index));
                            }
                            // A reserved entry for a host the filter rejects is dropped; an
                            // allowed one replaces any existing entry for the same host.
                            synchronized (buckets) {
                                if (this.hostFilter.isAllowed(reservedHost)) {
                                    buckets.put(reservedHost, reservedBucket);
                                }
                            }
                        }
                    }
                }
            }
        }
        catch (Exception e) {
            Logger.logInfo("failed to get bucket " + e.getMessage());
        }
        // putBucket applies the host filter again and merges each non-null result into hosts.
        for (int i = 0; i < hostList.size(); i++) {
            FallbackInfo loadedBucket = (FallbackInfo)result.get(i);
            if (loadedBucket == null) continue;
            putBucket((String)hostList.get(i), loadedBucket);
        }

        // Runs after failures too, so pruned hosts and dropped reserved entries also reach the
        // file.
        persistHosts();
        return result;
    }
    /**
     * Only the first call creates the instance; later calls replace appContext and nothing else.
     * The application context is kept when there is one, and the given context otherwise.
     */
    public static synchronized void init(Context context, HostFilter filter,
                                         HttpFetcher httpFetcher, String uuid,
                                         String packageName, String appVersion) {
        appContext = context.getApplicationContext();
        if(appContext == null){
            appContext = context;
        }
        if (instance == null){
            if(factory == null){
                instance = new GslbHostManager(context, filter, httpFetcher,
                        uuid, packageName, appVersion);
            }else{
                instance = factory.create(context, filter, httpFetcher, uuid);
            }

        }
    }

    /**
     * Clears the instance, so the next init builds a new one through this factory, and getInstance
     * throws until that happens.
     */
    public static synchronized void setFactory(HostManagerFactory hostManagerFactory){
        factory = hostManagerFactory;
        instance = null;
    }

    /**
     * Adds ip to the reserved entry for host, creating one with a seven-day lifetime when none
     * exists. The host filter is not applied, and the change reaches the file only at the next
     * persistHosts.
     */
    public static void updateHostIp(String host, String ip) {
        FallbackInfo bucket = buckets.get(host);

        synchronized (buckets) {
            if (bucket == null) {
                bucket = new FallbackInfo(host);
                bucket.setTtl(604800000L);
                bucket.addHost(ip);
                buckets.put(host, bucket);
            }
            else {
                bucket.addHost(ip);
            }
        }
    }

    /**
     * Gives "0" when the lookup throws or returns no package info.
     */
    private String getAppVersion() {
        try {
            PackageManager packageManager = appContext.getPackageManager();
            PackageInfo packageInfo = packageManager.getPackageInfo(
                    appContext.getPackageName(), 16384);
            if (packageInfo != null) {
                return packageInfo.versionName;
            }
        }
        catch (Exception e) {
        }
        return "0";
    }

    /**
     * Clears memory only. Because loaded stays set, the file is not read again, and the next
     * persistHosts overwrites it without these hosts.
     */
    public void clearHosts() {
        synchronized (this.hosts) {
            this.hosts.clear();
        }
    }

    /**
     * An empty url throws IllegalArgumentException, a malformed one throws MalformedURLException,
     * and a parsed one always fetches when no valid cached entry exists.
     */
    public FallbackInfo getBucketByUrl(String url) throws MalformedURLException {
        if (TextUtils.isEmpty(url)) {
            throw new IllegalArgumentException("the url is empty");
        }
        URL parsedUrl = new URL(url);
        return getBucket(parsedUrl.getHost(), true);
    }

    /**
     * Steps, in order: an empty host throws; a host the filter rejects gives null; a valid cached
     * entry is returned; with fetchIfMissing false, a FallbackBucket wraps the stale or absent
     * cached entry; otherwise a throttled fetch runs when the network is up. If that fetch yields
     * nothing, the result is the same wrapper, so any allowed host gets a non-null result.
     */
    public FallbackInfo getBucket(String host, boolean fetchIfMissing) {
        if (TextUtils.isEmpty(host)) {
            throw new IllegalArgumentException("the host is empty");
        }
        if (!(this.hostFilter.isAllowed(host))) {
            return null;
        }
        FallbackInfo cachedBucket = getCachedBucket(host);

        if ((cachedBucket != null) && (cachedBucket.isValid())) {
            return cachedBucket;
        }
        if (!(fetchIfMissing)) {
            return new FallbackBucket(this, host, cachedBucket);
        }
        if (NetworkUtils.isNetworkAvailable(appContext)) {
            FallbackInfo fetchedBucket = fetchBucketThrottled(host);
            if (fetchedBucket != null) {
                return fetchedBucket;
            }
        }
        return new FallbackBucket(this, host, cachedBucket);
    }

    /**
     * Builds the query parameters and a list of candidate URLs, then tries the URLs in order and
     * returns the first body that is fetched. Only when every attempt throws is the last
     * IOException rethrown; an empty candidate list gives null.
     */
    protected String queryGslb(ArrayList<String> hostList, String netType, String uuid, boolean reserved) throws IOException
    {
        ArrayList<NameValue> params = new ArrayList<NameValue>();
        params.add(new KeyValuePair("type", netType));
        // The "conpt" parameter is sent only for the "wap" network type, transformed by
        // encodeParam.
        if (netType.equals("wap")) {
            params.add(new KeyValuePair("conpt", encodeParam(NetworkUtils.getNetworkType(appContext))));
        }

        if (reserved) {
            params.add(new KeyValuePair("reserved", "1"));
        }
        params.add(new KeyValuePair("uuid", uuid));
        params.add(new KeyValuePair("list", StringUtils.join(hostList, ",")));
        params.add(new KeyValuePair("countrycode", RegionConfig.getInstance(appContext).getCountryCode()));


        FallbackInfo resolverBucket = getCachedBucket(getResolverHost());
        String url = String.format(Locale.US, "https://%1$s/gslb/?ver=4.0", getResolverHost());

        ArrayList<String> urls = new ArrayList<String>();
        // With no cached entry for the resolver, the resolver hostname is tried first, followed by
        // one URL for each address of the reserved entry stored under the default-region resolver
        // name.
        if(resolverBucket == null){
            urls.add(url);
            synchronized (buckets){
                FallbackInfo bucket = buckets.get("resolver.msg.xiaomi.net");
                if(bucket != null){
                    List<String> resolverHosts = bucket.getSortedHosts(true);
                    for(String ip: resolverHosts){
                        url = String.format(Locale.US, "https://%1$s/gslb/?ver=4.0", ip);
                        urls.add(url);
                    }
                }

            }

        }else{
            urls = resolverBucket.buildFallbackUrls(url);
        }

        IOException lastException = null;

        for (String candidateUrl : urls) {
            Uri.Builder builder = Uri.parse(candidateUrl)
                    .buildUpon();
            // Every candidate URL gets the same parameters, and a configured fetcher takes
            // priority over NetworkUtils.httpGet.
            for (NameValue param : params) {
                builder.appendQueryParameter(param.getName(),
                        param.getValue());
            }
            try {
                if (this.fetcher != null) {
                    return fetcher.fetch(builder.toString());
                }
                return NetworkUtils.httpGet(appContext,
                        new URL(builder.toString()));
            }
            catch (IOException e) {
                lastException = e;
            }
        }

        if (lastException != null) {
            Logger.logInfo(new StringBuilder()
                    .append("network exception: ")
                    .append(lastException.getMessage()).toString());
            throw lastException;
        }
        return null;
    }

    /**
     * Writes the version 2 format that restoreHosts requires: "data" holds the hosts and
     * "reserved" holds the reserved entries. It locks hosts, then buckets.
     */
    protected JSONObject serializeHosts() throws JSONException {
        synchronized (this.hosts) {
            JSONObject json = new JSONObject();
            json.put("ver", 2);
            JSONArray array = new JSONArray();
            for (HostFallbacks hostFallbacks : this.hosts.values()) {
                array.put(hostFallbacks.toJson());
            }

            json.put("data", array);

            array = new JSONArray();
            synchronized (buckets) {
                for(FallbackInfo info: buckets.values()){
                    array.put(info.toJson());
                }
            }
            json.put("reserved", array);

            return json;
        }

    }

    /**
     * Called by loadBuckets for each host it resolves; it is empty here, for subclasses to
     * override.
     */
    public void onHostUpdated(String host){

    }

    /**
     * An empty host or a null bucket throws, and a host the filter rejects is ignored.
     * ensureLoaded runs first because its first load clears hosts, which would otherwise discard
     * this write; an existing entry is merged through addOrReplace.
     */
    public void putBucket(String host, FallbackInfo bucket){
        if ((TextUtils.isEmpty(host)) || (bucket == null)) {
            throw new IllegalArgumentException(
                    "the argument is invalid " + host + ", "
                            + bucket);
        }
        if(!hostFilter.isAllowed(host)){
            return;
        }
        synchronized (this.hosts) {
            ensureLoaded();
            if (this.hosts.containsKey(host))
                ((HostFallbacks)this.hosts.get(host))
                        .addOrReplace(bucket);
            else {
                HostFallbacks hostFallbacks = new HostFallbacks(host);
                hostFallbacks.addOrReplace(bucket);
                this.hosts.put(host, hostFallbacks);
            }
        }
    }

    /**
     * The first call in the process sets loaded before it reads, so an empty or failed read is
     * never retried. It returns true when the cache was already loaded or is restored now, and
     * false otherwise.
     */
    protected boolean ensureLoaded(){
        synchronized (this.hosts){
            if(!loaded){
                loaded = true;
                this.hosts.clear();
                try{
                    String content = readHostCache();
                    if(TextUtils.isEmpty(content))
                        return false;
                    restoreHosts(content);
                    Logger.logVerbose("loading the new hosts succeed");
                    return true;
                }catch (Throwable e){
                    Logger.logInfo("load bucket failure: " + e.getMessage());
                    return false;
                }
            }else{
                return true;
            }
        }
    }
    public FallbackInfo getOrLoadBucket(String host) {
        return getBucket(host, true);
    }

    /**
     * Starts from the cached hosts that have no available fallback. loadBuckets then adds every
     * other cached host and the resolver to that same list, so the loop below walks the whole
     * grown list and stores each non-null answer.
     */
    public void refreshHosts() {

        ArrayList<String> refreshNeeded;
        synchronized (this.hosts){
            ensureLoaded();
            refreshNeeded = new ArrayList<String>(hosts.keySet());
            // Walks backwards so that each removal does not shift indexes still to be visited.
            for(int i = refreshNeeded.size() - 1; i >= 0; i --){
                HostFallbacks hostFallbacks = this.hosts.get(refreshNeeded.get(i));
                if((hostFallbacks == null) || (hostFallbacks.getAvailableFallback() == null)){
                    continue;
                }
                refreshNeeded.remove(i);
            }
        }
        ArrayList<FallbackInfo> loadedBuckets = loadBuckets(refreshNeeded);
        for(int i = 0; i < refreshNeeded.size(); i ++){
            if(loadedBuckets.get(i) == null){
                continue;
            }
            putBucket((String)refreshNeeded.get(i), (FallbackInfo)loadedBuckets.get(i));
        }

    }

    /**
     * An empty region or the China region gives the first resolver name; any other region gives
     * the global one.
     */
    protected String getResolverHost()
    {
        String region = RegionConfig.getInstance(appContext).getRegion();

        if(TextUtils.isEmpty(region) || PushChannelRegion.China.name().equals(region)){
            return "resolver.msg.xiaomi.net";
        }else{
            return "resolver.msg.global.xiaomi.net";
        }
    }

    /**
     * Throws JSONException unless "ver" is 2. It replaces the contents of hosts, and reserved
     * entries replace entries for the same host in buckets.
     */
    protected void restoreHosts(String content) throws JSONException {
        synchronized (this.hosts) {
            this.hosts.clear();
            JSONObject json = new JSONObject(content);
            if (json.optInt("ver") != 2) {
                throw new JSONException("Bad version");
            }
            JSONArray array = json.optJSONArray("data");
            for (int i = 0; i < array.length(); i++) {
                HostFallbacks hostFallbacks = new HostFallbacks();
                hostFallbacks.fromJson(array.getJSONObject(i));
                this.hosts.put(hostFallbacks.getHost(), hostFallbacks);
            }

            array = json.optJSONArray("reserved");
            for (int i = 0; i < array.length(); ++i) {
                FallbackInfo reservedBucket = new FallbackInfo(array.getJSONObject(i).getString("host"));
                reservedBucket.fromJson(array.getJSONObject(i));

                buckets.put(reservedBucket.host, reservedBucket);
            }
        }
    }

    /**
     * Reads the file named after the current process from the app files directory. Lines are
     * joined without separators, which suits the single-line JSON that persistHosts writes. It
     * gives null when the file is absent or the read fails.
     */
    protected String readHostCache(){
        BufferedReader reader = null;
        try{
            File cacheFile = new File(appContext.getFilesDir(), getProcessName());
            if(!cacheFile.isFile()){
                return null;
            }else{
                reader = new BufferedReader(new InputStreamReader(new FileInputStream(cacheFile)));
                StringBuilder builder = new StringBuilder();
                String text;
                while((text = reader.readLine()) != null){
                    builder.append(text);
                }
                text = builder.toString();
                return text;
            }

        } catch (Throwable e) {
            Logger.logInfo("load host exception " + e.getMessage());
            return null;
        }finally {
            FileUtils.closeQuietly(reader);
        }
    }

    /**
     * Lists each host followed by its fallbacks, as text meant for debugging.
     */
    public String dump(){
        StringBuilder builder = new StringBuilder();

        synchronized (this.hosts){
            for(Map.Entry<String, HostFallbacks> entry : hosts.entrySet()){
                builder.append(entry.getKey());
                builder.append(":\n");
                builder.append(((HostFallbacks)entry.getValue()).toString());
                builder.append("\n");
            }
            return builder.toString();
        }
    }

    /**
     * Gives the host's available fallback, or null when the host is unknown or has none. The lock
     * covers only the map lookup.
     */
    protected FallbackInfo getCachedBucket(String host) {
        HostFallbacks hostFallbacks = null;
        synchronized (this.hosts)
        {
            ensureLoaded();
            hostFallbacks = (HostFallbacks)this.hosts.get(host);
        }
        if (hostFallbacks != null) {
            FallbackInfo fallback = hostFallbacks
                    .getAvailableFallback();
            if (fallback != null) {
                return fallback;
            }
        }
        return null;
    }

    /**
     * Mode 0 is Context.MODE_PRIVATE, so the process file is overwritten. Failures are logged and
     * not rethrown.
     */
    public void persistHosts() {
        synchronized (this.hosts) {
            try {
                FileOutputStream outputStream = appContext
                        .openFileOutput(getProcessName(),0);
                BufferedWriter writer = new BufferedWriter(
                        new OutputStreamWriter(outputStream));
                try {
                    String content = serializeHosts().toString();
                    if (!TextUtils.isEmpty(content)) {
                        writer.write(content);
                    }
                } finally {
                    writer.close();
                }
            } catch (Exception e) {
                Logger.logInfo("persist bucket failure: "
                        + e.getMessage());
            }
        }
    }

    // Retries are spaced by failCount minutes, capped at 15.
    protected FallbackInfo fetchBucketThrottled(String host){
        // With failCount 3, a new fetch waits until 180000 ms have passed since lastLoadTime. A
        // success resets the count to 0, so the next call fetches at once; calls made inside the
        // wait return null.
        if(System.currentTimeMillis() - this.lastLoadTime > this.failCount * 60L * 1000L){
            this.lastLoadTime = System.currentTimeMillis();
            ArrayList<String> hostList = new ArrayList<String>();
            hostList.add(host);
            FallbackInfo bucket = loadBuckets(hostList).get(0);

            if(bucket != null){
                failCount = 0L;
                return bucket;
            }else{
                if(this.failCount < 15L){
                    this.failCount += 1L;
                }
            }
        }
        return null;
    }

    /**
     * Each process gets its own cache file; when no running process matches this pid, a fixed
     * fallback name is used.
     */
    protected String getProcessName(){
        ActivityManager activityManager = (ActivityManager)appContext.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = activityManager.getRunningAppProcesses();
        if (processes != null) {
            for (ActivityManager.RunningAppProcessInfo processInfo : processes) {
                if (processInfo.pid == Process.myPid()) {
                    return processInfo.processName;
                }
            }
        }
        return "com.xiaomi";
    }

    /**
     * Drops stale fallbacks first, then removes the hosts that end up with none.
     */
    public void pruneHosts() {
        synchronized (this.hosts){
            for(HostFallbacks fallbacks : hosts.values()){
                fallbacks.removeStale(true);
            }
            // Removes hosts without fallbacks, restarting the scan after each removal.
            boolean finished;
            do{
                finished = true;
                Iterator<String> keyIterator = this.hosts.keySet().iterator();
                while(keyIterator.hasNext()){
                    String host = keyIterator.next();
                    if(((HostFallbacks)this.hosts.get(host)).getFallbacks().isEmpty()){
                        this.hosts.remove(host);
                        finished = false;
                        break;
                    }
                }
            } while(!finished);
        }
    }

}
