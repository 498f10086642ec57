package com.xiaomi.mipush.sdk;

/**
 * State changes synced with the push service; the order is sent as a handler message's arg1.
 */
public enum PushActionType {
    DISABLE_PUSH, ENABLE_PUSH, UPLOAD_HUAWEI_TOKEN, UPLOAD_FCM_TOKEN, UPLOAD_COS_TOKEN, UPLOAD_FTOS_TOKEN
}
