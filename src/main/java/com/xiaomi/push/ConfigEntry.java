package com.xiaomi.push;

import java.io.Serializable;
import java.util.List;

/**
 * The items of one config type at one version.
 */
public class ConfigEntry implements Serializable {
    public ConfigType type;
    public int version;
    public List<ConfigItem> items;

    public ConfigType getType() {
        return type;
    }

    public int getVersion() {
        return version;
    }
}
