package com.xiaomi.push;

/**
 * Value types of a remote config item, by id.
 */
public enum ValueType {
    INT(1), LONG(2), STRING(3), BOOLEAN(4);

    private final int id;

    ValueType(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }

    /**
     * Null for an unknown id.
     */
    public static ValueType fromId(int id) {
        for (ValueType type : values()) {
            if (type.id == id) {
                return type;
            }
        }
        return null;
    }
}
