/*
 * Draws a colour ring in a view that asks for 150dp on each side unless the parent limits it. The
 * ring is a thick stroke in the set colour between two thin translucent grey circles. setColor
 * stores the colour and redraws.
 */
package net.evretro.pandapaint.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import net.evretro.pandapaint.utils.AndroidUtils;

/**
 * The ring shown around the finger while picking a colour from the canvas: its inner half shows
 * the colour under the finger. The paint screen moves it with setX/setY (its centre 75dp from its
 * corner).
 */
public class PaintColorIndicatorView extends View {

    private static final int SIZE_DP = 150;

    private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int color = Color.WHITE;

    public PaintColorIndicatorView(Context context) {
        this(context, null);
    }

    public PaintColorIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        ringPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(AndroidUtils.dpToPx(1));
        borderPaint.setColor(Color.argb(0x80, 0x80, 0x80, 0x80));
    }

    public void setColor(int color) {
        this.color = color;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int size = AndroidUtils.dpToPx(SIZE_DP);
        setMeasuredDimension(resolveSize(size, widthMeasureSpec), resolveSize(size, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        // Every size derives from the smaller half-side. For example, a 300px view with a 2px
        // border gives radius 150 and ring width 50. The ring's centre line is then at 150 − 25 −
        // 2 = 123, with edges at 148 and 98.
        float radius = Math.min(cx, cy);
        float ringWidth = radius / 3f;
        ringPaint.setStrokeWidth(ringWidth);
        // Alpha is forced to full, so a translucent colour is shown opaque.
        ringPaint.setColor(color | 0xFF000000);
        float ringRadius = radius - ringWidth / 2f - borderPaint.getStrokeWidth();
        canvas.drawCircle(cx, cy, ringRadius, ringPaint);
        // The two thin circles mark the ring's outer and inner edges.
        canvas.drawCircle(cx, cy, ringRadius + ringWidth / 2f, borderPaint);
        canvas.drawCircle(cx, cy, ringRadius - ringWidth / 2f, borderPaint);
    }
}
