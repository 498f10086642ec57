/*
 * Name and value pair used to build request query parameters.
 */
package com.xiaomi.push;

public interface NameValue {
    String getName();

    String getValue();
}
