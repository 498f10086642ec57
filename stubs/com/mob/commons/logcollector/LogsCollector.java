// Stands in for MobTech's LogsCollector (com.mob.commons.logcollector, not served): names the SDK and version whose
// logs it would gather; MobTech's log server can't be had, so nothing is sent.
package com.mob.commons.logcollector;

public abstract class LogsCollector {

    protected abstract String getSDKTag();

    protected abstract int getSDKVersion();
}
