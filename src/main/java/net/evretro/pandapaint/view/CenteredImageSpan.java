/*
 * Draws an image span so the image sits vertically centred in its line instead of on the baseline.
 * getSize runs during layout and sets the font metrics that decide the line's height; draw then
 * centres the drawable between the top and bottom it is given.
 */
package net.evretro.pandapaint.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.style.ImageSpan;

/** 
 * 上下居中的span
 */
public class CenteredImageSpan extends ImageSpan {

    public CenteredImageSpan(Context context, int resId) {
        super(context, resId);
    }

    public CenteredImageSpan(Context context, Bitmap b) {
        super(context, b);
    }
    @Override

    public void draw(Canvas canvas, CharSequence text,
                     int start, int end, float x,
                     int top, int y, int bottom, Paint paint) {

        // image to draw
        Drawable b = getDrawable();
        // Offset that leaves equal space above and below the image. For example, top 0, bottom 60
        // and a 40 pixel tall drawable give (60 - 0 - 40) / 2 + 0 = 10.
        int transY = (bottom - top - b.getBounds().bottom) / 2 + top;

        // Save and restore keep the translation from shifting anything drawn on the canvas after
        // this span.
        canvas.save();
        canvas.translate(x, transY);
        b.draw(canvas);
        canvas.restore();
    }

    @Override
    public int getSize(Paint paint, CharSequence text,
                       int start, int end, Paint.FontMetricsInt fm) {
        Drawable d = getDrawable();
        Rect rect = d.getBounds();

        if (fm != null) {
            Paint.FontMetricsInt fmPaint = paint.getFontMetricsInt();
            int fontHeight = fmPaint.bottom - fmPaint.top;
            int halfDrHeight = (rect.bottom - rect.top) / 2;
            int quarterFontHeight = fontHeight / 4;
            int descent = halfDrHeight - quarterFontHeight;

            // The drawable height is split around a point a quarter of the font height above the
            // baseline. A 40 pixel drawable with a 20 pixel font gives ascent -25 and descent 15,
            // which add up to exactly 40.
            fm.ascent = -(halfDrHeight + quarterFontHeight);
            fm.top = fm.ascent;
            fm.bottom = descent;
            fm.descent = descent;
        }
        // The advance width is the right edge of the bounds, which equals the image width when the
        // bounds start at x 0.
        return rect.right;
    }
}
