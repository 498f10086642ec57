package com.xiaomi.mipush.sdk;

class AssemblePushSwitchMap {
    /**
     * Maps each AssemblePushChannel ordinal to a 1-based case number, with unlisted constants left at 0.
     * NoSuchFieldError is caught per entry so that a constant absent at runtime only leaves its
     * own slot at 0.
     */
    static final int[] $SwitchMap$com$xiaomi$mipush$sdk$AssemblePushChannel = new int[AssemblePushChannel.values().length];

    static {
        try {
            $SwitchMap$com$xiaomi$mipush$sdk$AssemblePushChannel[AssemblePushChannel.ASSEMBLE_PUSH_HUAWEI.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$xiaomi$mipush$sdk$AssemblePushChannel[AssemblePushChannel.ASSEMBLE_PUSH_FCM.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$xiaomi$mipush$sdk$AssemblePushChannel[AssemblePushChannel.ASSEMBLE_PUSH_COS.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$xiaomi$mipush$sdk$AssemblePushChannel[AssemblePushChannel.ASSEMBLE_PUSH_FTOS.ordinal()] = 4;
        } catch (NoSuchFieldError e) {}
    }
}
