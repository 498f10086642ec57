/*
 * Draws up to two right-aligned lines of white, shadowed text in the bottom-right corner: the
 * author with an "@" prefix on the bottom baseline, and the app name above it. A line is skipped
 * when its string is null or empty, and without an author the app name takes the bottom baseline.
 * Each setter invalidates, so the change shows on the next draw.
 */
package net.evretro.pandapaint.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import net.evretro.pandapaint.utils.AndroidUtils;

/**
 * Watermark laid over a full-size picture or replay: the app's name and "@author" in two lines
 * at the bottom right corner.
 */
public class WaterMarkView extends View {

    private final Paint appPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint authorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private String appName;
    private String autherName;

    public WaterMarkView(Context context) {
        this(context, null);
    }

    public WaterMarkView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float shadow = AndroidUtils.dpToPx(1);
        appPaint.setColor(Color.WHITE);
        appPaint.setTextSize(AndroidUtils.dpToPx(14));
        appPaint.setFakeBoldText(true);
        // A translucent black shadow with 2dp blur and 1dp offset keeps the white text readable on
        // light pictures; the author paint gets the same shadow.
        appPaint.setShadowLayer(shadow * 2, shadow, shadow, Color.argb(120, 0, 0, 0));
        authorPaint.setColor(Color.WHITE);
        authorPaint.setTextSize(AndroidUtils.dpToPx(11));
        authorPaint.setShadowLayer(shadow * 2, shadow, shadow, Color.argb(120, 0, 0, 0));
    }

    public void setAppName(String appName) {
        this.appName = appName;
        invalidate();
    }

    public void setAutherName(String autherName) {
        this.autherName = autherName;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int margin = AndroidUtils.dpToPx(10);
        float right = getWidth() - getPaddingRight() - margin;
        // Baseline of the bottom line, 10dp above the padded bottom edge; descenders fall below
        // it.
        float baseline = getHeight() - getPaddingBottom() - margin;
        if (!TextUtils.isEmpty(autherName)) {
            String author = "@" + autherName;
            // Starts the text its measured width left of the right edge, which right-aligns it.
            canvas.drawText(author, right - authorPaint.measureText(author), baseline, authorPaint);
            // Moves up by 1.3 times the author text size; with 11dp text, the app name baseline
            // rises by about 14.3dp.
            baseline -= authorPaint.getTextSize() * 1.3f;
        }
        if (!TextUtils.isEmpty(appName)) {
            canvas.drawText(appName, right - appPaint.measureText(appName), baseline, appPaint);
        }
    }
}
