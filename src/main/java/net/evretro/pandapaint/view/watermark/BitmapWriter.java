/*
 * Draws a painting into a new picture of the given size and, as the two flags ask, lays a
 * watermark over its bottom right and the painting's stats over its bottom left. The setters only
 * store values and render reads them, so they must be called before render. Until render runs,
 * getBitmap returns the source as it is; after it, the drawn copy.
 */
package net.evretro.pandapaint.view.watermark;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.text.TextUtils;

import java.util.Locale;

import net.evretro.pandapaint.DrawApplication;
import net.evretro.pandapaint.R;

/**
 * Writes a painting out as a picture: with a watermark (a small preview, the prefix and
 * "@author", and a subtitle) at the bottom right, and the painting's stats (strokes and painting
 * time) at the bottom left. Without render() the picture is the painting itself.
 */
public class BitmapWriter {

    private final Bitmap source;
    private final int width;
    private final int height;
    private final boolean withWatermark;
    private final boolean withStats;

    /**
     * Both stay 0 if setDrawStats is never called, and the stats then read 0 strokes and 0:00:00.
     */
    private long lineCount;
    private long paintTime;
    private String watermarkPrefix;
    private Bitmap watermarkIcon;
    private String authorName;
    private String subtitle;
    private Bitmap result;

    public BitmapWriter(Bitmap source, int width, int height, boolean withWatermark, boolean withStats) {
        this.source = source;
        this.width = width;
        this.height = height;
        this.withWatermark = withWatermark;
        this.withStats = withStats;
    }

    /**
     * @param lineCount strokes drawn
     * @param paintTime time spent painting, in milliseconds
     */
    public void setDrawStats(long lineCount, long paintTime) {
        this.lineCount = lineCount;
        this.paintTime = paintTime;
    }

    public void setWatermarkPrefix(String prefix) {
        this.watermarkPrefix = prefix;
    }

    public void setWatermark(Bitmap icon, String authorName) {
        this.watermarkIcon = icon;
        this.authorName = authorName;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public Bitmap getBitmap() {
        return result != null ? result : source;
    }

    public void render() {
        // Each call makes a new ARGB bitmap and replaces any earlier result.
        result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        // The null source rect takes the whole source and stretches it into width x height with
        // filtering, so a source of another aspect ratio is distorted.
        canvas.drawBitmap(source, null, new Rect(0, 0, width, height), new Paint(Paint.FILTER_BITMAP_FLAG));

        // One unit is a sixtieth of the shorter side, never below 1 px. For 1200 x 900 it is 15,
        // giving a margin of 30, main text of 27 and small text of 19.5.
        float unit = Math.max(1f, Math.min(width, height) / 60f);
        float margin = unit * 2;
        Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setColor(Color.WHITE);
        textPaint.setAlpha(220);
        textPaint.setTextSize(unit * 1.8f);
        textPaint.setShadowLayer(unit / 3, unit / 6, unit / 6, Color.argb(120, 0, 0, 0));
        // The copy keeps colour, alpha and shadow; only the text size is smaller.
        Paint smallPaint = new Paint(textPaint);
        smallPaint.setTextSize(unit * 1.3f);

        // The watermark lines are stacked upward from this baseline, one margin above the bottom
        // edge.
        float baseline = height - margin;
        if (withWatermark) {
            float right = width - margin;
            // The subtitle is the lowest line, right aligned by subtracting its measured width.
            // The baseline then rises by 1.4 small line heights, 27.3 px for small text of 19.5.
            if (!TextUtils.isEmpty(subtitle)) {
                canvas.drawText(subtitle, right - smallPaint.measureText(subtitle), baseline, smallPaint);
                baseline -= smallPaint.getTextSize() * 1.4f;
            }
            // With neither prefix nor author the mark is empty, and only the icon is drawn, one
            // unit left of the right margin.
            StringBuilder mark = new StringBuilder();
            if (!TextUtils.isEmpty(watermarkPrefix)) {
                mark.append(watermarkPrefix).append(' ');
            }
            if (!TextUtils.isEmpty(authorName)) {
                mark.append('@').append(authorName);
            }
            float textWidth = textPaint.measureText(mark.toString());
            canvas.drawText(mark.toString(), right - textWidth, baseline, textPaint);
            // The icon is a square 1.4 times the text size, one unit left of the text. Its bottom
            // sits at baseline plus descent, level with the bottom of the text's descenders.
            if (watermarkIcon != null) {
                float size = textPaint.getTextSize() * 1.4f;
                float left = right - textWidth - unit - size;
                float top = baseline - size + textPaint.descent();
                canvas.drawBitmap(watermarkIcon, null, new RectF(left, top, left + size, top + size),
                        new Paint(Paint.FILTER_BITMAP_FLAG));
            }
        }
        // Stats use the first baseline, one margin above the bottom, whatever the watermark stack
        // did.
        if (withStats) {
            long seconds = paintTime / 1000;
            // Milliseconds become h:mm:ss, with hours not wrapped; Locale.US keeps the digits
            // ASCII. 3,723,000 ms gives 3723 s and "1:02:03".
            String time = String.format(Locale.US, "%d:%02d:%02d", seconds / 3600, (seconds / 60) % 60, seconds % 60);
            String stats = DrawApplication.getInstance().getString(R.string.bitmap_writer_stats, lineCount, time);
            canvas.drawText(stats, margin, height - margin, smallPaint);
        }
    }
}
