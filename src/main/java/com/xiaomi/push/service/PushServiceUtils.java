package com.xiaomi.push.service;

import android.text.TextUtils;

import com.xiaomi.push.ContextHolder;
import com.xiaomi.push.DeviceInfo;
import com.xiaomi.push.ReportData;

public class PushServiceUtils {
    /**
     * Null reports and those without content are skipped; immediate ones only when allowed.
     */
    public static boolean shouldSkip(ReportData report, boolean onlyImmediate) {
        return report == null || TextUtils.isEmpty(report.getContent()) || (onlyImmediate && !report.isImmediate());
    }

    public static String getSdkDeviceId() {
        return ContextHolder.getContext() == null ? null : DeviceInfo.getDeviceId(ContextHolder.getContext());
    }
}
