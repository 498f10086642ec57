/*
 * Checks whether an activity, or a class name, is the top activity of the most recent running
 * task, comparing fully qualified class names reported by ActivityManager.
 */
package app.ui.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.text.TextUtils;

import java.util.List;

public class ActivityUtils {
    public static boolean isTopActivity(Activity activity) {
        if (activity != null) {
            return isTopActivityName(activity, activity.getClass().getName());
        }
        return false;
    }

    public static boolean isTopActivityName(Context context, String activityName) {
        return isTopActivity(context, activityName);
    }

    public static boolean isTopActivity(Context context, String activityName) {
        if (!(context == null || TextUtils.isEmpty(activityName))) {
            // Asks only for the single most recent task; a null context, an empty name or an empty
            // task list all give false.
            List<ActivityManager.RunningTaskInfo> tasksInfo = ((ActivityManager) context.getSystemService("activity")).getRunningTasks(1);
            if (!(tasksInfo == null || tasksInfo.size() <= 0 || !activityName.equals(tasksInfo.get(0).topActivity.getClassName()))) {
                return true;
            }
        }
        return false;
    }
}
