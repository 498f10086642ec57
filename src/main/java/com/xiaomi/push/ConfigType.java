package com.xiaomi.push;

/**
 * Kinds of remote config; getId names the stored version of each.
 */
public enum ConfigType {
    MISC_CONFIG(1), PLUGIN_CONFIG(2);

    private final int id;

    ConfigType(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }
}
