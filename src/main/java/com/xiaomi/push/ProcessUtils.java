package com.xiaomi.push;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Process;
import android.text.TextUtils;

import java.util.List;

/**
 * Process helpers of the client report.
 */
public class ProcessUtils {

    /**
     * The name of the process this code runs in; the package name when the system lists none.
     */
    public static String getProcessName(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = am == null ? null : am.getRunningAppProcesses();
        if (processes != null) {
            for (ActivityManager.RunningAppProcessInfo info : processes) {
                if (info.pid == Process.myPid() && !TextUtils.isEmpty(info.processName)) {
                    return info.processName;
                }
            }
        }
        return context.getPackageName();
    }

    /**
     * True in the app's main process, whose name is the package name.
     */
    public static boolean isMainProcess(Context context) {
        return TextUtils.equals(getProcessName(context), context.getPackageName());
    }
}
