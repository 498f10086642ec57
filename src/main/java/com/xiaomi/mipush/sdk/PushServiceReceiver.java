package com.xiaomi.mipush.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import app.log.api.Logger;

/**
 * Hands a RECEIVE_MESSAGE intent, in this process, to each receiver of the app's manifest that
 * extends PushMessageReceiver.
 */
public class PushServiceReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        PackageInfo info;
        try {
            info = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_RECEIVERS);
        } catch (Exception e) {
            Logger.logException(e);
            return;
        }
        if (info.receivers == null) {
            return;
        }
        for (ActivityInfo receiver : info.receivers) {
            try {
                Class<?> c = Class.forName(receiver.name);
                if (PushMessageReceiver.class.isAssignableFrom(c)) {
                    ((PushMessageReceiver) c.getDeclaredConstructor().newInstance()).onReceive(context, new Intent(intent));
                }
            } catch (ClassNotFoundException e) {
                // a receiver of another process or a missing class: not ours
            } catch (Exception e) {
                Logger.logException(e);
            }
        }
    }
}
