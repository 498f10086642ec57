/*
 * Draws a watermark bitmap over the picture after the normal image draw. onDraw maps the
 * drawable's bounds through the image matrix to find where the picture actually sits, then pins
 * the bitmap inside that area's bottom-right corner, limited to the padded view.
 */
package net.evretro.pandapaint.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import net.evretro.pandapaint.utils.AndroidUtils;

/**
 * ImageView that lays a watermark bitmap over the bottom right corner of the picture it shows.
 */
public class WaterMarkImageView extends AppCompatImageView {

    private Bitmap waterMark;
    /**
     * Reused on every draw.
     */
    private final RectF imageRect = new RectF();

    public WaterMarkImageView(Context context) {
        super(context);
    }

    public WaterMarkImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setWaterMark(Bitmap waterMark) {
        this.waterMark = waterMark;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Drawable drawable = getDrawable();
        // Nothing extra is drawn until setWaterMark supplies a bitmap, or while no drawable is
        // set.
        if (waterMark == null || drawable == null) {
            return;
        }
        // 水印贴在图片实际显示区域的右下角
        imageRect.set(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        getImageMatrix().mapRect(imageRect);
        // The image matrix works in content coordinates, so the padding is added to reach view
        // coordinates.
        imageRect.offset(getPaddingLeft(), getPaddingTop());
        // Taking the smaller edge keeps the mark inside the view when the picture is zoomed or
        // cropped past the padding.
        float right = Math.min(imageRect.right, getWidth() - getPaddingRight());
        float bottom = Math.min(imageRect.bottom, getHeight() - getPaddingBottom());
        int margin = AndroidUtils.dpToPx(6);
        // Places the bitmap 6dp in from both the right and bottom edges.
        canvas.drawBitmap(waterMark, right - waterMark.getWidth() - margin, bottom - waterMark.getHeight() - margin, null);
    }
}
