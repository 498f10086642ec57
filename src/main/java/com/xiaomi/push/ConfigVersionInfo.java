/*
 * Carries the misc and plugin config versions. Both default to 0 until set, and each setter
 * returns this, so the two values can be set in one chained expression.
 */
package com.xiaomi.push;

/**
 * The versions of the locally held config, reported daily.
 */
public class ConfigVersionInfo extends PushMessage<ConfigVersionInfo, Object> {
    public int miscConfigVersion;
    public int pluginConfigVersion;

    public ConfigVersionInfo setMiscConfigVersion(int miscConfigVersion) {
        this.miscConfigVersion = miscConfigVersion;
        return this;
    }

    public int getMiscConfigVersion() {
        return miscConfigVersion;
    }

    public ConfigVersionInfo setPluginConfigVersion(int pluginConfigVersion) {
        this.pluginConfigVersion = pluginConfigVersion;
        return this;
    }

    public int getPluginConfigVersion() {
        return pluginConfigVersion;
    }
}
