package com.xiaomi.push;

import java.io.Serializable;

/**
 * One remote config value: its key, value type (see ValueType) and value, or a deletion.
 */
public class ConfigItem implements Serializable {
    public int key;
    public int valueType;
    public boolean deleted;
    public Object value;

    public int getKey() {
        return key;
    }

    public int getValueType() {
        return valueType;
    }

    public int getInt() {
        return ((Number) value).intValue();
    }

    public long getLong() {
        return ((Number) value).longValue();
    }

    public String getString() {
        return (String) value;
    }

    public boolean getBoolean() {
        return (Boolean) value;
    }
}
