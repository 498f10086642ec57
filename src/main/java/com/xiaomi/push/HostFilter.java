package com.xiaomi.push;

/**
 * Decides which hosts GslbHostManager keeps buckets for.
 */
public interface HostFilter {
    boolean isAllowed(String host);
}
