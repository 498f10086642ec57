/*
 * As a ReplacementSpan, the covered characters are measured by getSize and painted by draw in
 * place of the text; both go through badgeWidth so the reserved width and the drawn badge match.
 * The paint is shared with the surrounding text, so the size, colour and style changes made here
 * are undone before returning.
 */
package net.evretro.pandapaint.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.style.ReplacementSpan;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * Draws its text as a small filled badge (e.g. the "event" mark before an idea's name): a round
 * rect at least width x height, centred on the line, with the text centred in it. The vertical
 * padding is kept free after the badge, before the text that follows.
 */
public class BadgeSpan extends ReplacementSpan {

    private final float minWidth;
    private final float height;
    private float verticalPadding;
    private float horizontalPadding;
    private float textSize;
    private int textColor = Color.WHITE;
    private int backgroundColor = Color.RED;
    private final RectF rect = new RectF();

    public BadgeSpan(Context context, float width, float height) {
        this.minWidth = width;
        this.height = height;
        // Default text size is 60% of the badge height until setTextSize changes it.
        this.textSize = height * 0.6f;
    }

    public void setVerticalPadding(float padding) {
        this.verticalPadding = padding;
    }

    public void setHorizontalPadding(float padding) {
        this.horizontalPadding = padding;
    }

    public void setTextColor(int color) {
        this.textColor = color;
    }

    public void setTextSize(float size) {
        this.textSize = size;
    }

    public void setBackgroundColor(int color) {
        this.backgroundColor = color;
    }

    /**
     * Example: text 20px wide with horizontal padding 4 gives 28, which is raised to a minimum
     * width of 30.
     */
    private float badgeWidth(Paint paint, CharSequence text, int start, int end) {
        float oldSize = paint.getTextSize();
        paint.setTextSize(textSize);
        float w = paint.measureText(text, start, end) + horizontalPadding * 2;
        paint.setTextSize(oldSize);
        return Math.max(minWidth, w);
    }

    @Override
    public int getSize(@NonNull Paint paint, CharSequence text, int start, int end, @Nullable Paint.FontMetricsInt fm) {
        // fm is left untouched, so the badge does not change the line's height.
        return Math.round(badgeWidth(paint, text, start, end) + verticalPadding);
    }

    @Override
    public void draw(@NonNull Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, @NonNull Paint paint) {
        float w = badgeWidth(paint, text, start, end);
        float centerY = (top + bottom) / 2f;
        rect.set(x, centerY - height / 2f, x + w, centerY + height / 2f);

        int oldColor = paint.getColor();
        float oldSize = paint.getTextSize();
        Paint.Style oldStyle = paint.getStyle();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(backgroundColor);
        // A corner radius of half the height rounds the ends into a pill.
        canvas.drawRoundRect(rect, height / 2f, height / 2f, paint);

        paint.setTextSize(textSize);
        paint.setColor(textColor);
        Paint.FontMetrics metrics = paint.getFontMetrics();
        float textWidth = paint.measureText(text, start, end);
        // ascent is negative, so this centres the glyphs vertically: with ascent -10 and descent 3
        // the baseline sits 3.5 below centerY.
        float baseline = centerY - (metrics.ascent + metrics.descent) / 2f;
        canvas.drawText(text, start, end, x + (w - textWidth) / 2f, baseline, paint);

        paint.setColor(oldColor);
        paint.setTextSize(oldSize);
        paint.setStyle(oldStyle);
    }
}
