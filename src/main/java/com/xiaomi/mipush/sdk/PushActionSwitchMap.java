package com.xiaomi.mipush.sdk;

class PushActionSwitchMap {
    /**
     * Maps each PushActionType ordinal to a 1-based case number; constants not listed stay 0. Each
     * assignment catches NoSuchFieldError, so a constant missing at runtime only leaves its slot
     * at 0 and does not break class initialization.
     */
    static final int[] $SwitchMap$com$xiaomi$mipush$sdk$PushActionType = new int[PushActionType.values().length];

    static {
        try {
            $SwitchMap$com$xiaomi$mipush$sdk$PushActionType[PushActionType.DISABLE_PUSH.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$xiaomi$mipush$sdk$PushActionType[PushActionType.ENABLE_PUSH.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$xiaomi$mipush$sdk$PushActionType[PushActionType.UPLOAD_HUAWEI_TOKEN.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$xiaomi$mipush$sdk$PushActionType[PushActionType.UPLOAD_FCM_TOKEN.ordinal()] = 4;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$xiaomi$mipush$sdk$PushActionType[PushActionType.UPLOAD_COS_TOKEN.ordinal()] = 5;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$xiaomi$mipush$sdk$PushActionType[PushActionType.UPLOAD_FTOS_TOKEN.ordinal()] = 6;
        } catch (NoSuchFieldError e) {}
    }
}
