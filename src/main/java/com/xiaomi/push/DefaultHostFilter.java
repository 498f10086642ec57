package com.xiaomi.push;

/**
 * The filter a GslbHostManager gets when none is given: every host passes.
 */
class DefaultHostFilter implements HostFilter {
    DefaultHostFilter(GslbHostManager manager) {
    }

    @Override
    public boolean isAllowed(String host) {
        return true;
    }
}
