/*
 * Pairs a context with a package name and, when asked, filters the notification manager's active
 * notifications down to the ones posted under that package. Each call builds a new list.
 */
package com.xiaomi.push.service;

import android.app.NotificationManager;
import android.content.Context;
import android.service.notification.StatusBarNotification;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The notifications of one package that are showing; an app sees only its own.
 */
public class NotificationQuery {
    private final Context context;
    private final String packageName;

    private NotificationQuery(Context context, String packageName) {
        this.context = context;
        this.packageName = packageName;
    }

    public static NotificationQuery query(Context context, String packageName) {
        return new NotificationQuery(context, packageName);
    }

    public List<StatusBarNotification> getActiveNotifications() {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        List<StatusBarNotification> result = new ArrayList<>();
        // NotificationManager.getActiveNotifications returns only the calling app's own
        // notifications, so asking for another package gives an empty list.
        for (StatusBarNotification notification : manager.getActiveNotifications()) {
            // Matching is exact on the package name; a null name matches only notifications whose
            // package is null.
            if (TextUtils.equals(notification.getPackageName(), packageName)) {
                result.add(notification);
            }
        }
        return result;
    }
}
