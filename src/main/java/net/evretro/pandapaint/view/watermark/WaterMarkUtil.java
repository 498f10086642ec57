/*
 * Renders "@" and the album owner's real name in white 12 dp text with a soft shadow onto a
 * transparent bitmap sized to the text plus padding. With no album, no user or an empty name, the
 * text is only "@".
 */
package net.evretro.pandapaint.view.watermark;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.TextUtils;

import net.evretro.pandapaint.album.model.PaintAlbum;
import net.evretro.pandapaint.utils.AndroidUtils;

/**
 * Makes the watermark laid over the works of an album: "@author" in white with a soft shadow,
 * on a transparent bitmap just large enough for it.
 */
public class WaterMarkUtil {

    public static Bitmap createWaterMark(PaintAlbum album) {
        String name = album == null || album.getUser() == null ? null : album.getUser().getRealName();
        String text = "@" + (TextUtils.isEmpty(name) ? "" : name);

        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.WHITE);
        paint.setAlpha(220);
        paint.setTextSize(AndroidUtils.dpToPx(12));
        float shadow = AndroidUtils.dpToPx(1);
        paint.setShadowLayer(shadow * 2, shadow, shadow, Color.argb(120, 0, 0, 0));

        Paint.FontMetrics fm = paint.getFontMetrics();
        // The padding is three shadow units on each side: one for the shadow's offset and two for
        // its blur radius.
        int pad = (int) Math.ceil(shadow * 3);
        int width = (int) Math.ceil(paint.measureText(text)) + pad * 2;
        int height = (int) Math.ceil(fm.descent - fm.ascent) + pad * 2;
        // Math.max keeps both sizes at least 1, as createBitmap takes no zero size.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, width), Math.max(1, height), Bitmap.Config.ARGB_8888);
        // The ascent is negative, so a baseline at pad minus ascent puts the top of the text at
        // pad.
        new Canvas(bitmap).drawText(text, pad, pad - fm.ascent, paint);
        return bitmap;
    }
}
