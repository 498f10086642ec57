package com.xiaomi.mipush.sdk;

/**
 * An assembled vendor channel's manager, made by PushManagerLoader through its static factory.
 */
public interface PushManager {
}
