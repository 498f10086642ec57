/*
 * Builds the third-party push manager for a channel by looking up its factory class and method in
 * AssemblePushConfig and invoking that static method reflectively with the context. Nothing is
 * cached here, so each call runs the factory again.
 */
package com.xiaomi.mipush.sdk;

import android.content.Context;
import android.text.TextUtils;

public class PushManagerLoader {
    public static PushManager getPushManager(Context context, AssemblePushChannel assemblePushChannel) {
        return createManager(context, assemblePushChannel);
    }

    private static PushManager createManager(Context context, AssemblePushChannel assemblePushChannel) {
        AssemblePushConfig.PushManagerInfo managerInfo = AssemblePushConfig.getManagerInfo(assemblePushChannel);
        // An unregistered channel, or a blank class or method name, yields null instead of a
        // reflective call.
        if (managerInfo != null && !TextUtils.isEmpty(managerInfo.className) && !TextUtils.isEmpty(managerInfo.methodName)) {
            return (PushManager) com.xiaomi.push.ReflectionUtils.invokeStatic(managerInfo.className, managerInfo.methodName, context);
        }
        return null;
    }
}
