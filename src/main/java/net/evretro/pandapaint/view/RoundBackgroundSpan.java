/*
 * Replacement span that paints a text run over a rounded rectangle of one color. getSize stores
 * the text width plus padding in a field, and draw uses that field as the rectangle width, so draw
 * relies on getSize having run first.
 */
package net.evretro.pandapaint.view;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.style.ReplacementSpan;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import net.evretro.pandapaint.utils.AndroidUtils;

public class RoundBackgroundSpan extends ReplacementSpan {

    private int backgroundColor;
    private int cornerRadius;
    private int textColor;
    private int width;
    private int padding = AndroidUtils.dpToPx(20.0F);


    public RoundBackgroundSpan(int backgroundColor, int cornerRadius, int textColor) {
        this.backgroundColor = backgroundColor;
        this.cornerRadius = cornerRadius;
        this.textColor = textColor;
    }

    public RoundBackgroundSpan(int backgroundColor, int cornerRadius, int textColor, int padding) {
        this.backgroundColor = backgroundColor;
        this.cornerRadius = cornerRadius;
        this.textColor = textColor;
        this.padding = padding;
    }


    @Override
    public void draw(@NonNull Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, @NonNull Paint paint) {
        paint.setColor(backgroundColor);
        paint.setAntiAlias(true);

        // 绘制背景
        RectF rectF = new RectF(x, y + paint.ascent() - padding / 4, x + width, y + paint.descent() + padding / 4);
        // The rectangle spans ascent to descent, widened above and below by a quarter of the
        // padding; the integer division means a padding of 22 adds 5 pixels on each side.
        canvas.drawRoundRect(rectF, cornerRadius, cornerRadius, paint);
        // 绘制字体
        paint.setColor(textColor);
        // Leaves half the padding on the left; the other half remains on the right within width.
        canvas.drawText(text, start, end, x + padding / 2, y, paint);

    }

    @Override
    public int getSize(@NonNull Paint paint, CharSequence text, int start, int end, @Nullable Paint.FontMetricsInt fontMetricsInt) {
        width = (int) (paint.measureText(text, start, end) + padding);
        return width;

    }
}
