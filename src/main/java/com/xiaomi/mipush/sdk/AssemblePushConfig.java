/*
 * Maps each aggregated push channel to the class and static factory method that build its manager,
 * and to the token-upload action it reports with. The static block fills the table once at class
 * load. PushManagerLoader reads entries through getManagerInfo, and getUploadTokenType pairs a
 * channel with the PushActionType sent when that channel's token is synced.
 */
package com.xiaomi.mipush.sdk;

import com.xiaomi.push.UploadSetting;

import java.util.HashMap;

public class AssemblePushConfig {
    /**
     * Written only by registerManager during static initialization, so its content is fixed once
     * the class is loaded; a channel with no entry yields null from getManagerInfo.
     */
    private static HashMap<AssemblePushChannel, PushManagerInfo> managers = new HashMap<>();

    static class PushManagerInfo {
        public String className;
        public String methodName;

        public PushManagerInfo(String className, String methodName) {
            this.className = className;
            this.methodName = methodName;
        }
    }

    static {
        registerManager(AssemblePushChannel.ASSEMBLE_PUSH_HUAWEI, new PushManagerInfo("com.xiaomi.assemble.control.HmsPushManager", "newInstance"));
        registerManager(AssemblePushChannel.ASSEMBLE_PUSH_FCM, new PushManagerInfo("com.xiaomi.assemble.control.FCMPushManager", "newInstance"));
        registerManager(AssemblePushChannel.ASSEMBLE_PUSH_COS, new PushManagerInfo("com.xiaomi.assemble.control.COSPushManager", "newInstance"));
        registerManager(AssemblePushChannel.ASSEMBLE_PUSH_FTOS, new PushManagerInfo("com.xiaomi.assemble.control.FTOSPushManager", "newInstance"));
    }

    public static PushActionType getUploadTokenType(AssemblePushChannel assemblePushChannel) {
        switch (assemblePushChannel) {
            case ASSEMBLE_PUSH_HUAWEI:
                return PushActionType.UPLOAD_HUAWEI_TOKEN;
            case ASSEMBLE_PUSH_FCM:
                return PushActionType.UPLOAD_FCM_TOKEN;
            case ASSEMBLE_PUSH_COS:
                return PushActionType.UPLOAD_COS_TOKEN;
            case ASSEMBLE_PUSH_FTOS:
                return PushActionType.UPLOAD_FTOS_TOKEN;
            // Channels outside the four handled above have no upload action, so callers receive
            // null.
            default:
                return null;
        }
    }

    public static PushManagerInfo getManagerInfo(AssemblePushChannel assemblePushChannel) {
        return managers.get(assemblePushChannel);
    }

    /**
     * The channel is ignored: every channel shares the single aggregate switch.
     */
    public static UploadSetting getPushSwitch(AssemblePushChannel assemblePushChannel) {
        return UploadSetting.AggregatePushSwitch;
    }

    private static void registerManager(AssemblePushChannel assemblePushChannel, PushManagerInfo pushManagerInfo) {
        // A null info is skipped, leaving the channel unmapped rather than mapped to null.
        if (pushManagerInfo != null) {
            managers.put(assemblePushChannel, pushManagerInfo);
        }
    }
}
