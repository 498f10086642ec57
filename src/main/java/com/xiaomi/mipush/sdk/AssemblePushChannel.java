package com.xiaomi.mipush.sdk;

/**
 * The other vendors' push channels an app may assemble with this one.
 */
public enum AssemblePushChannel {
    ASSEMBLE_PUSH_HUAWEI, ASSEMBLE_PUSH_FCM, ASSEMBLE_PUSH_COS, ASSEMBLE_PUSH_FTOS
}
