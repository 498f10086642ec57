/*
 * Value kinds a remote config item can take: int, long, string or boolean.
 */
package com.xiaomi.push;

public enum ConfigValueType {
    INT, LONG, STRING, BOOLEAN
}
