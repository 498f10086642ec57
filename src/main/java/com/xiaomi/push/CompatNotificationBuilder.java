/*
 * Notification.Builder subclass that sends extras and custom content views through API-level
 * checks. It also calls the onPreBuild hook just before building, so subclasses can finish their
 * RemoteViews at that point. The standard addExtras and setCustomContentView overrides delegate to
 * the compat variants, so both names behave the same.
 */
package com.xiaomi.push;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.content.Context;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.RemoteViews;

@SuppressLint({"NewApi"})
public class CompatNotificationBuilder
        extends Notification.Builder
{
    private Context context;

    public CompatNotificationBuilder(Context context)
    {
        super(context);
        this.context = context;
    }

    // An empty name returns 0 without a lookup. Since getIdentifier also returns 0 when nothing
    // matches, callers treat 0 as not found.
    public int getResourceId(Resources resources, String name, String def, String packageName)
    {
        if (!TextUtils.isEmpty(name)) {
            return resources.getIdentifier(name, def, packageName);
        }
        return 0;
    }

    protected Context getContext()
    {
        return this.context;
    }

    protected void onPreBuild() {}

    @Override
    public Notification build()
    {
        // The hook must run before super.build, because the notification is built from the
        // builder's state at that moment.
        onPreBuild();
        return super.build();
    }

    @Override
    public Notification.Builder addExtras(Bundle extras)
    {
        addExtrasCompat(extras);
        return this;
    }

    public CompatNotificationBuilder addExtrasCompat(Bundle extras)
    {
        // Below API 20 the extras are silently dropped.
        if (Build.VERSION.SDK_INT >= 20) {
            super.addExtras(extras);
        }
        return this;
    }

    @Override
    public Notification.Builder setCustomContentView(RemoteViews contentView)
    {
        setCustomContentViewCompat(contentView);
        return this;
    }

    public CompatNotificationBuilder setCustomContentViewCompat(RemoteViews contentView)
    {
        // API 24 and above use setCustomContentView. Older levels fall back to setContent.
        if (Build.VERSION.SDK_INT >= 24) {
            super.setCustomContentView(contentView);
        } else {
            super.setContent(contentView);
        }
        return this;
    }
}
