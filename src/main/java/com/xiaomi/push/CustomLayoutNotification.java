/*
 * Base builder for notifications drawn into RemoteViews from a layout chosen at construction.
 * initRemoteViews inflates either the layout named by getCustomTitle or the fallback layout from
 * the app's own package. The title, text, large icon and action setters only store values in
 * fields; subclasses copy them into the builder with applyContent. onPreBuild writes the layout
 * flags into the notification extras and decides whether title and text are applied. The
 * "mipush.customCopyLayout" extra is read back from the shown notification with the same id to
 * pick the next layout.
 */
package com.xiaomi.push;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Build;
import android.os.Bundle;
import android.service.notification.StatusBarNotification;
import android.text.TextUtils;
import android.widget.RemoteViews;

import app.log.api.Logger;
import com.xiaomi.push.service.BitmapLoader;
import com.xiaomi.push.service.NotificationQuery;
import com.xiaomi.push.service.SettingsHelper;

import java.util.List;
import java.util.Map;

public abstract class CustomLayoutNotification extends CompatNotificationBuilder {
    protected CharSequence contentText;
    protected CharSequence contentTitle;
    private boolean customCopyLayout;
    protected Map<String, String> extras;
    private boolean hasCustomLayout;
    protected Bitmap largeIcon;
    private String packageName;
    private int notificationId;
    private RemoteViews remoteViews;

    public CustomLayoutNotification(Context ctx, int notificationId, String packageName) {
        super(ctx);
        this.packageName = packageName;
        this.notificationId = notificationId;
        // initRemoteViews calls getCustomTitle, getFallbackLayoutName and isCustomLayoutAvailable
        // while the base class is still being constructed, so subclass instance fields are not yet
        // assigned when those overrides run.
        initRemoteViews();
    }

    /**
     * This constructor leaves notificationId at 0, so the active-notification lookup matches a
     * posted notification with id 0.
     */
    public CustomLayoutNotification(Context ctx, String packageName) {
        super(ctx);
        this.packageName = packageName;
        initRemoteViews();
    }

    private Bitmap loadIconBitmap() {
        return BitmapLoader.loadBitmap(ResourceUtils.getIconPath(getContext(), this.packageName));
    }

    private void initRemoteViews() {
        int layoutRes = getResourceId(getContext().getResources(), getLayoutName(), "layout",
                getContext().getPackageName());
        // A zero id means the layout was not found; remoteViews then stays null and
        // hasCustomLayout stays false.
        if (layoutRes != 0) {
            this.remoteViews = new RemoteViews(getContext().getPackageName(), layoutRes);
            this.hasCustomLayout = isCustomLayoutAvailable();
            return;
        }
        Logger.logInfo("create RemoteViews failed, no such layout resource was found");
    }

    private String getLayoutName() {
        boolean shouldUse = shouldUseCustomLayout();
        this.customCopyLayout = shouldUse;
        return shouldUse ? getCustomTitle() : getFallbackLayoutName();
    }

    private void applyTitleAndText() {
        if (Build.VERSION.SDK_INT >= 11) {
            super.setContentTitle(this.contentTitle);
            super.setContentText(this.contentText);
        }
    }

    private boolean hasCustomTitle() {
        return this.extras != null && Boolean
                .parseBoolean(this.extras.get("custom_builder_set_title"));
    }

    private boolean canBuildCustom() {
        return !TextUtils.isEmpty(getCustomTitle()) && !TextUtils.isEmpty(this.packageName);
    }

    private boolean isCustomCopyLayout() {
        if (Build.VERSION.SDK_INT < 20) {
            return false;
        }
        List<StatusBarNotification> statusBarNotifications = NotificationQuery
                .query(getContext(), this.packageName).getActiveNotifications();
        if (statusBarNotifications == null || statusBarNotifications.isEmpty()) {
            return false;
        }
        for (StatusBarNotification statusBarNotification : statusBarNotifications) {
            if (statusBarNotification.getId() == this.notificationId) {
                Notification notification = statusBarNotification.getNotification();
                if (notification == null) {
                    return false;
                }
                // The layout alternates across updates of one id. The first post finds no active
                // notification, returns false, and onPreBuild stores false. The next update sees
                // false, returns true, uses the custom layout and stores true. The update after
                // that falls back again. A missing extra defaults to true, which gives false.
                return !notification.extras
                        .getBoolean("mipush.customCopyLayout", true);
            }
        }
        return false;
    }

    private boolean shouldUseCustomLayout() {
        return canBuildCustom() && isCustomCopyLayout();
    }

    protected final RemoteViews getRemoteViews() {
        return this.remoteViews;
    }

    protected abstract String getFallbackLayoutName();

    /**
     * The value is rounded to nearest for positive input: at density 1.5, 5dp gives 7.5 + 0.5 = 8,
     * and at density 2.0, 10dp gives 20.5, which truncates to 20.
     */
    protected int dpToPx(float dpValue) {
        return (int) ((dpValue * getContext().getResources().getDisplayMetrics().density) + 0.5f);
    }

    protected abstract String getCustomTitle();

    /**
     * Prefers the bitmap at the package's icon path and otherwise uses the package's drawable
     * resource; if that id is 0, the view is left unchanged.
     */
    protected void setIconImage(int viewId) {
        Bitmap bitmap = loadIconBitmap();
        if (bitmap != null) {
            getRemoteViews().setImageViewBitmap(viewId, bitmap);
            return;
        }
        int id = ResourceUtils.getDrawableId(getContext(), this.packageName);
        if (id != 0) {
            getRemoteViews().setImageViewResource(viewId, id);
        }
    }

    @Override
    protected void onPreBuild() {
        super.onPreBuild();
        Bundle extras = new Bundle();
        // This flag is what isCustomCopyLayout reads back from the shown notification on the next
        // update of the same id.
        if (canBuildCustom()) {
            extras.putBoolean("mipush.customCopyLayout", this.customCopyLayout);
        } else {
            extras.putBoolean("mipush.customCopyLayout", false);
        }
        extras.putBoolean("miui.customHeight", false);
        addExtrasCompat(extras);
        // Title and text are skipped only when the extras do not request a custom title and the
        // header setting is on; otherwise they are copied into the builder.
        if (!hasCustomTitle() && SettingsHelper.isHeaderEnabled(getContext().getContentResolver())) {
            return;
        }
        applyTitleAndText();
    }

    protected Bitmap toRoundedCorners(Bitmap bitmap, float radius) {
        Bitmap output = Bitmap
                .createBitmap(bitmap.getWidth(), bitmap.getHeight(),
                        Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        RectF rectF = new RectF(rect);
        // The rounded rectangle is drawn first as a mask. SRC_IN then keeps only the source pixels
        // inside it, which leaves the corners transparent.
        canvas.drawRoundRect(rectF, radius, radius, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, rect, rect, paint);
        // The input bitmap is recycled, so callers must not use it after this call.
        if (!bitmap.isRecycled()) {
            bitmap.recycle();
        }
        return output;
    }

    protected final boolean isCustomLayout() {
        return this.hasCustomLayout;
    }

    protected final boolean isDarkColor(int i) {
        // Weighted brightness with weights 0.299, 0.587 and 0.114 against a threshold of 192. Pure
        // red (255,0,0) gives about 76 and counts as dark; white gives 255 and does not.
        return (((((double) Color.red(i)) * 0.299d) + (((double) Color.green(i)) * 0.587d)) +
                (((double) Color.blue(i)) *
                        0.114d)) < 192.0d;
    }

    protected abstract boolean isCustomLayoutAvailable();

    protected final void applyContent() {
        if (Build.VERSION.SDK_INT >= 11) {
            super.setContentTitle(this.contentTitle);
            super.setContentText(this.contentText);
            if (this.largeIcon != null) {
                super.setLargeIcon(this.largeIcon);
            }
        }
    }

    @Override
    public Notification.Builder addAction(int icon, CharSequence title, PendingIntent intent) {
        // Actions are not forwarded to Notification.Builder. The base addActionItem and
        // addNotificationAction just return this, so a subclass must override them to keep
        // actions.
        return addActionItem(icon, title, intent);
    }

    @Override
    public Notification.Builder addAction(Notification.Action action) {
        return addNotificationAction(action);
    }

    @Override
    public Notification.Builder setContentText(CharSequence text) {
        return setContentText2(text);
    }

    @Override
    public Notification.Builder setContentTitle(CharSequence text) {
        return setTitle(text);
    }

    @Override
    public Notification.Builder setLargeIcon(Bitmap icon) {
        return setLargeIconBitmap(icon);
    }

    public CustomLayoutNotification addActionItem(int icon, CharSequence title,
            PendingIntent intent) {
        return this;
    }

    public CustomLayoutNotification addNotificationAction(Notification.Action action) {
        return this;
    }

    public CustomLayoutNotification setContentText2(CharSequence text) {
        this.contentText = text;
        return this;
    }

    public CustomLayoutNotification setExtras(Map<String, String> map) {
        this.extras = map;
        return this;
    }

    public CustomLayoutNotification setLargeIconBitmap(Bitmap bitmap) {
        this.largeIcon = bitmap;
        return this;
    }

    public CustomLayoutNotification setTitle(CharSequence text) {
        this.contentTitle = text;
        return this;
    }
}
