/*
 * Holds process-wide token state in static fields: apdid, hash, timestamp, tid and utdid strings,
 * plus a map of tokens keyed by "apdidTokenCache" followed by an identifier. The fields are filled
 * from BasicTokenInfo or FullTokenInfo objects or from the setters, read back through the getters
 * or snapshot, and reset to "" by clearAll. isTokenValid decides freshness by comparing the time
 * that TokenExpiry has stored for an identifier with the current time.
 */
package com.alipay.apmobilesecuritysdk.token;

import app.sdk.security.device.core.util.StringUtils;

import android.content.Context;

import com.alipay.apmobilesecuritysdk.log.ErrorLogger;

import java.util.HashMap;
import java.util.Map;

public final class TokenStorage {
    private static String apdid = "";
    private static String hash = "";
    private static String timestamp = "";
    private static String tid = "";
    private static String utdid = "";
    /**
     * Every key carries the "apdidTokenCache" prefix, added by getCachedToken and putCachedToken.
     */
    private static Map<String, String> tokenCache = new HashMap<String, String>();

    /**
     * Returns "" rather than null when no token is cached or the cached one is blank.
     */
    public static synchronized String getCachedToken(String identifier) {
        String key = "apdidTokenCache" + identifier;
        if (tokenCache.containsKey(key)) {
            String value = tokenCache.get(key);
            if (StringUtils.isNotBlank(value)) {
                return value;
            }
        }
        return "";
    }

    public static synchronized void logState() {
        new StringBuilder().append("apdid = ").append(apdid);
        new StringBuilder().append("hash = ").append(hash);
        new StringBuilder().append("timestamp = ").append(timestamp);
        new StringBuilder().append("tid = ").append(tid);
        new StringBuilder().append("utdid = ").append(utdid);
        for (String str : tokenCache.keySet()) {
            new StringBuilder().append(str).append(" = ").append(tokenCache.get(str));
        }
    }

    /**
     * Updates apdid, hash and timestamp only; tid and utdid keep their values, and a null source
     * changes nothing.
     */
    public static synchronized void applyTokenInfo(BasicTokenInfo source) {
        if (source != null) {
            apdid = source.getApdid();
            hash = source.getHash();
            timestamp = source.getTimestamp();
        }
    }

    public static synchronized void applyFullTokenInfo(FullTokenInfo source) {
        if (source != null) {
            apdid = source.getApdid();
            hash = source.getHash();
            tid = source.getTid();
            utdid = source.getUtdid();
            timestamp = source.getTimestamp();
        }
    }

    /**
     * Replaces any token already cached for the same identifier.
     */
    public static synchronized void putCachedToken(String identifier, String token) {
        String key = "apdidTokenCache" + identifier;
        if (tokenCache.containsKey(key)) {
            tokenCache.remove(key);
        }
        tokenCache.put(key, token);
    }

    /**
     * Uses a 24-hour window (86400000 ms) unless TokenExpiry returns a non-negative value. For
     * example, with a token saved 1000 ms ago the result is true. A configured 0 makes every token
     * invalid. Because of Math.abs, a saved time up to one window in the future also counts as
     * valid. Any error is logged and gives false.
     */
    public static synchronized boolean isTokenValid(Context context, String identifier) {
        long expiryMs = 86400000L;
        try {
            long configured = TokenExpiry.getExpiryMillis(context);
            if (configured >= 0L) {
                expiryMs = configured;
            }
        } catch (Throwable t) {
        }
        try {
            long now = System.currentTimeMillis();
            long saved = TokenExpiry.getStoredTimestamp(context, identifier);
            new StringBuilder("TokenStorage::isTokenValid time   diff  = ").append(now - saved);
            if (Math.abs(now - saved) < expiryMs) {
                return true;
            }
            return false;
        } catch (Throwable t) {
            ErrorLogger.logError(t);
            return false;
        }
    }

    public static synchronized String getApdid() {
        return apdid;
    }

    public static void setApdid(String value) {
        apdid = value;
    }

    public static synchronized String getHash() {
        return hash;
    }

    public static void setHash(String value) {
        hash = value;
    }

    public static synchronized String getTid() {
        return tid;
    }

    public static void setTimestamp(String value) {
        timestamp = value;
    }

    public static synchronized String getUtdid() {
        return utdid;
    }

    public static void setTid(String value) {
        tid = value;
    }

    public static synchronized String getTimestamp() {
        return timestamp;
    }

    public static void setUtdid(String value) {
        utdid = value;
    }

    /**
     * Arguments go in the constructor order apdid, hash, timestamp, tid, utdid.
     */
    public static synchronized FullTokenInfo snapshot() {
        return new FullTokenInfo(apdid, hash, timestamp, tid, utdid);
    }

    /**
     * Resets everything to the initial empty values.
     */
    public static void clearAll() {
        tokenCache.clear();
        apdid = "";
        hash = "";
        tid = "";
        utdid = "";
        timestamp = "";
    }
}
