/*
 * A one-method callback for objects that can be told to synchronize.
 */
package com.xiaomi.push.service;

public interface Syncable {
    void sync();
}
