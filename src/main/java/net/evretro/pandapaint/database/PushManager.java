/*
 * Registers the app with the push SDK, binds the user's alias to it and turns push payloads into
 * screens. init stores the context and resets the state. setAlias and onResume each send the alias
 * only once both the app is in the foreground and an alias is known, so whichever runs last does
 * the registration; unsetAlias reverses it. onMessageReceived and dispatchLocalPush feed PushData
 * into dispatchPush, which acts only on types 1, 2, 3 and 100. It chooses among a cold launch,
 * re-delivery to the main screen, or bringing the task forward, based on the app's running task.
 */
package net.evretro.pandapaint.database;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;

import com.xiaomi.mipush.sdk.PushClient;
import com.xiaomi.mipush.sdk.MiPushMessage;

import java.util.List;

import net.evretro.pandapaint.StringDecoder;
import net.evretro.pandapaint.activities.FlashActivity;
import net.evretro.pandapaint.activities.MainActivity;
import net.evretro.pandapaint.model.PushData;
import net.evretro.pandapaint.utils.AndroidUtils;
import net.evretro.pandapaint.utils.JsonUtils;

public class PushManager {
    /**
     * Key under which PushData travels in every intent built here.
     */
    public static final String EXTRA_PUSH_DATA = StringDecoder.decode("");

    private static final PushManager instance;

    static {
        StringDecoder.decode("");
        instance = new PushManager();
    }

    public static PushManager getInstance() {
        return instance;
    }

    /**
     * Set by init; dispatchPush and every SDK call use it, so init must run first.
     */
    private Context context;
    /**
     * True once the alias has been sent; only unsetAlias resets it, so the alias is sent at most
     * once per set/unset cycle.
     */
    private boolean registered = false;
    private boolean isForeground = false;
    /**
     * -1 means no alias is known; init and unsetAlias restore it.
     */
    private int alias = -1;

    private void dispatchPush(final PushData pushData) {
        final ActivityManager.RunningTaskInfo taskInfo = AndroidUtils.getAppRunningTask(context);
        switch (pushData.getType()) {
            case 1:
            case 2:
            case 3:
            case 100:
                // Used when the app has no task. FLAG_ACTIVITY_NEW_TASK is required because
                // context is not necessarily an Activity.
                final Runnable launch = () -> {
                    Intent i = new Intent(context, FlashActivity.class);
                    i.putExtra(EXTRA_PUSH_DATA, pushData);
                    i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(i);
                };
                // Brings the existing task forward; any failure, including a null taskInfo, is
                // ignored.
                final Runnable show = () -> {
                    try {
                        ((ActivityManager) context.getSystemService(ActivityManager.class)).moveTaskToFront(taskInfo.id, 0);
                    } catch (Exception e) {
                        // do nothing;
                    }
                };
                if (taskInfo == null) {
                    // 完全关闭状态
                    launch.run();
                } else {
                    String className = taskInfo.topActivity.getClassName();
                    // When the top activity's class name contains a fixed marker, the push goes to
                    // MainActivity with SINGLE_TOP plus CLEAR_TOP. That reuses an existing
                    // instance and closes the activities above it. If no current activity is
                    // tracked, the task is only brought forward, and the push data is not
                    // delivered in that case.
                    if (className.contains(StringDecoder.decode(""))) {
                        Activity mainActivity = ActivityStack.getInstance().getCurrentActivity();
                        if (mainActivity == null) {
                            show.run();
                        } else {
                            Intent i = new Intent(context, MainActivity.class);
                            i.putExtra(EXTRA_PUSH_DATA, pushData);
                            i.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            mainActivity.startActivity(i);
                        }
                    } else {
                        show.run();
                    }
                }
                break;
        }
    }

    /**
     * True only when some running process has this pid and a name equal to the package name.
     * Registration therefore runs in the default process and not in secondary ones.
     */
    private boolean isMainProcess(Context context) {
        ActivityManager am = ((ActivityManager) context.getSystemService(ActivityManager.class));
        List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
        String packageName = context.getPackageName();
        int myPid = android.os.Process.myPid();
        for (ActivityManager.RunningAppProcessInfo info : processes) {
            if (info.pid == myPid && packageName.equals(info.processName)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Registers immediately only when already in the foreground; otherwise onResume does it. The
     * alias is sent as a decimal string, so 42 becomes "42".
     */
    public void setAlias(int aid) {
        this.alias = aid;
        if (!registered && isForeground) {
            PushClient.setAlias(context, alias + "", null);
            registered = true;
        }
    }

    public void dispatchLocalPush() {
        PushData pushData = new PushData();
        // Type 100 is one of the dispatched cases, so a local push always goes through the launch
        // or show logic.
        pushData.setType(100);
        dispatchPush(pushData);
    }

    public void onMessageReceived(MiPushMessage miPushMessage) {
        if (miPushMessage != null) {
            // The message content is parsed as JSON; a null result is ignored.
            PushData pd = JsonUtils.parseObject(PushData.class, miPushMessage.getContent());
            if (pd != null) {
                dispatchPush(pd);
            }
        }
    }

    public void init(Context context) {
        this.context = context;
        if (isMainProcess(context)) {
            PushClient.registerApp(context, StringDecoder.decode(""),
                    StringDecoder.decode(""));
        }
        // Resets the foreground flag and alias but leaves registered as it was.
        isForeground = false;
        alias = -1;
    }

    public void onResume() {
        isForeground = true;
        // Completes a registration that setAlias deferred because the app was not yet in the
        // foreground.
        if (!registered && alias != -1) {
            PushClient.setAlias(context, alias + "", null);
            registered = true;
        }
    }

    public void enablePush() {
        PushClient.enablePushDelivery(context);
    }

    public void disablePush() {
        PushClient.disablePushDelivery(context);
    }

    public void unsetAlias() {
        PushClient.unsetAlias(context, alias + "", null);
        alias = -1;
        // Clearing registered lets the next setAlias and onResume pair register again.
        registered = false;
    }
}
