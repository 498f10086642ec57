// Stands in for ShadowLayout (com.lihang, not served): a FrameLayout that draws a soft shadow round a rounded
// rectangle behind its content, leaving room for it in its padding.
package com.lihang;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class ShadowLayout extends FrameLayout {

    private final Paint shadowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    private final float radius;
    private final float cornerRadius;

    public ShadowLayout(Context context) {
        this(context, null);
    }

    public ShadowLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ShadowLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        float density = context.getResources().getDisplayMetrics().density;
        // Shadow size, corner radius and shadow colour are fixed here whatever the layout XML
        // sets, unlike the library's ShadowLayout, which reads them from its hl_ attributes.
        radius = 6 * density;
        cornerRadius = 8 * density;
        int pad = (int) radius;
        setPadding(getPaddingLeft() + pad, getPaddingTop() + pad, getPaddingRight() + pad, getPaddingBottom() + pad);
        setLayerType(LAYER_TYPE_SOFTWARE, null);
        setWillNotDraw(false);
        shadowPaint.setColor(0xFFFFFFFF);
        shadowPaint.setShadowLayer(radius, 0, radius / 3, 0x40000000);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        rect.set(getPaddingLeft(), getPaddingTop(), getWidth() - getPaddingRight(), getHeight() - getPaddingBottom());
        canvas.drawRoundRect(rect, cornerRadius, cornerRadius, shadowPaint);
        super.onDraw(canvas);
    }
}
