/*
 * Builds a banner-style notification with a custom layout made of a background image, an icon and
 * a title, when the device supports it. isCustomLayoutAvailable decides whether that layout can be
 * used. onPreBuild runs from CompatNotificationBuilder.build and either falls back to plain
 * content or fills the RemoteViews with the banner, icon, title and title color. The banner image
 * and text color can be set through their setters or, for color, through the
 * "notification_image_text_color" extra. The setters ignore their input while isCustomLayout() is
 * false.
 */
package com.xiaomi.push;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.app.Notification;

import app.log.api.Logger;

import java.util.Map;

public class ColorfulBannerNotification
        extends CustomLayoutNotification
{
    /**
     * Set only by setBannerImage with an image of accepted size. While it is null, onPreBuild uses
     * plain content instead of the banner layout.
     */
    private Bitmap bannerImage;
    // 16777216 (0x1000000) marks a text color that has not been set
    private int textColor = 16777216;

    public ColorfulBannerNotification(Context context, String channelId) {
        super(context, channelId);
    }

    /**
     * The large icon is discarded and nothing is stored. setLargeIcon also routes here, so a
     * standard large icon never reaches this notification.
     */
    @Override
    public CustomLayoutNotification setLargeIconBitmap(Bitmap icon)
    {
        return this;
    }

    @Override
    protected String getFallbackLayoutName()
    {
        return "notification_banner";
    }

    @Override
    protected boolean isCustomLayoutAvailable()
    {
        if (!SystemUtils.isSupportedSystem(getContext())) {
            return false;
        }
        boolean available = false;
        Resources res = getContext().getResources();
        String packageName = getContext().getPackageName();
        int backgroundId = getResourceId(getContext().getResources(), "bg", "id", getContext().getPackageName());
        int iconId = getResourceId(res, "icon", "id", packageName);
        int titleId = getResourceId(res, "title", "id", packageName);
        // getIdentifier returns 0 for a missing resource, so the layout counts as available only
        // if the bg, icon and title ids all exist and the system version is at least 9.
        if ((backgroundId != 0) && (iconId != 0) && (titleId != 0) && (SystemUtils.getSystemVersion(getContext()) >= 9)) {
            available = true;
        }
        return available;
    }

    @Override
    protected String getCustomTitle()
    {
        return null;
    }

    @Override
    public void onPreBuild()
    {
        if ((!isCustomLayout()) || (this.bannerImage == null)) {
            applyContent();
            return;
        }
        super.onPreBuild();
        Resources res = getContext().getResources();
        String packageName = getContext().getPackageName();
        int backgroundId = getResourceId(res, "bg", "id", packageName);
        // From system version 10 the banner is drawn with corners rounded at radius 30. Older
        // versions show the bitmap unchanged.
        if (SystemUtils.getSystemVersion(getContext()) >= 10) {
            getRemoteViews().setImageViewBitmap(backgroundId, toRoundedCorners(this.bannerImage, 30.0F));
        } else {
            getRemoteViews().setImageViewBitmap(backgroundId, this.bannerImage);
        }
        setIconImage(getResourceId(res, "icon", "id", packageName));
        int titleId = getResourceId(res, "title", "id", packageName);
        getRemoteViews().setTextViewText(titleId, this.contentTitle);
        Map<String, String> extras = this.extras;
        // The extra is consulted only while no color has been set, so an explicit setTextColor
        // call takes precedence over the extra.
        if ((extras != null) && (this.textColor == 16777216)) {
            setTextColor(extras.get("notification_image_text_color"));
        }
        // Title text is black (-16777216) when a color was set and isDarkColor reports it dark. It
        // is white (-1) otherwise, including when no color was set.
        getRemoteViews().setTextColor(titleId, (this.textColor != 16777216) && (isDarkColor(this.textColor)) ? -16777216 : -1);
        setCustomContentViewCompat(getRemoteViews());
        // The miui.customHeight flag goes through addExtrasCompat, so it is added only on SDK 20
        // and above.
        Bundle bundle = new Bundle();
        bundle.putBoolean("miui.customHeight", true);
        addExtrasCompat(bundle);
    }

    public ColorfulBannerNotification setBannerImage(Bitmap bitmap)
    {
        if ((!isCustomLayout()) || (bitmap == null)) {
        } else if ((bitmap.getWidth() == 984) && (184 <= bitmap.getHeight()) && (bitmap.getHeight() <= 1678)) {
            this.bannerImage = bitmap;
        } else {
            Logger.logInfo("colorful notification banner image resolution error, must belong to [984*184, 984*1678]");
        }
        return this;
    }

    public ColorfulBannerNotification setTextColor(String colorValue)
    {
        if ((!isCustomLayout()) || (TextUtils.isEmpty(colorValue))) {
        } else {
            try {
                // parseColor throws on an unrecognised string. The exception is caught, so
                // textColor keeps its previous value.
                this.textColor = Color.parseColor(colorValue);
            } catch (Exception e) {
                Logger.logInfo("parse banner notification image text color error");
            }
        }
        return this;
    }
    @Override
    public Notification.Builder setLargeIcon(Bitmap icon)
    {
        setLargeIconBitmap(icon);
        return this;
    }
}
