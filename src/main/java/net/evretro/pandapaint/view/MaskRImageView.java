/*
 * Clips every draw of the masked image view, both picture and night mask, to a rounded rectangle
 * with 6dp corners. The clip path is rebuilt on each size change and used by onDraw.
 */
package net.evretro.pandapaint.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;

import net.evretro.pandapaint.utils.AndroidUtils;

/**
 * MaskImageView with rounded corners: the picture and the night mask are clipped to a round rect.
 */
public class MaskRImageView extends MaskImageView {

    private final Path clipPath = new Path();
    private final RectF rect = new RectF();
    private float radius;

    public MaskRImageView(Context context) {
        this(context, null);
    }

    public MaskRImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        radius = AndroidUtils.dpToPx(6);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The rounded rect covers the whole view, using the new width and height.
        rect.set(0, 0, w, h);
        clipPath.reset();
        clipPath.addRoundRect(rect, radius, radius, Path.Direction.CW);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Save and restoreToCount keep the clip from leaking into later draws on the same canvas.
        int save = canvas.save();
        canvas.clipPath(clipPath);
        super.onDraw(canvas);
        canvas.restoreToCount(save);
    }
}
