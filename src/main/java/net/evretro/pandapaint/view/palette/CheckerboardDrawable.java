/*
 * Paints a light and dark checkerboard. Whenever the bounds change, it renders the cells once into
 * a bitmap of the drawable's size, and draw then stretches that bitmap onto the bounds. Until
 * non-empty bounds have been set, draw paints nothing.
 */
package net.evretro.pandapaint.view.palette;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import net.evretro.pandapaint.StringDecoder;

public class CheckerboardDrawable extends Drawable {

    private Bitmap patternBitmap;
    private Paint bitmapPaint;
    private Paint lightPaint;
    private Paint darkPaint;
    private int cellSize = 10;
    private int rowCount;
    private int columnCount;

    /**
     * cellSize must be nonzero, since onBoundsChange divides by it.
     */
    public CheckerboardDrawable(int cellSize) {
        bitmapPaint = new Paint();
        lightPaint = new Paint();
        darkPaint = new Paint();
        this.cellSize = cellSize;
        lightPaint.setColor(0xffffffff);
        darkPaint.setColor(0xffcbcbcb);
    }

    // pre-renders alternating light and dark cells into a bitmap of the current bounds
    private void buildPattern() {
        if (getBounds().width() <= 0 || getBounds().height() <= 0) {
            return;
        }
        patternBitmap = Bitmap.createBitmap(getBounds().width(), getBounds().height(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(patternBitmap);
        Rect rect = new Rect();
        boolean isLight = true;
        // Rows start with alternating colors and each cell in a row flips again, which gives the
        // checker pattern; cells past the bitmap edge are clipped by the canvas.
        for (int i = 0; i <= rowCount; i++) {
            boolean isLight2 = isLight;
            for (int j = 0; j <= columnCount; j++) {
                rect.left = j * cellSize;
                rect.top = i * cellSize;
                rect.right = rect.left + cellSize;
                rect.bottom = rect.top + cellSize;
                canvas.drawRect(rect, isLight2 ? lightPaint : darkPaint);
                isLight2 = !isLight2;
            }
            isLight = !isLight;
        }
    }

    @Override
    public void draw(Canvas canvas) {
        if (patternBitmap != null) {
            canvas.drawBitmap(this.patternBitmap, null, getBounds(), bitmapPaint);
        }
    }

    /**
     * Alpha and color filters are not supported; both setters throw UnsupportedOperationException.
     */
    @Override
    public void setAlpha(int alpha) {
        throw new UnsupportedOperationException(StringDecoder.decode(""));
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        throw new UnsupportedOperationException(StringDecoder.decode(""));
    }

    @Override
    public int getOpacity() {
        return 0;
    }


    @Override
    protected void onBoundsChange(Rect bounds) {
        super.onBoundsChange(bounds);
        int height = bounds.height();
        // The division is on ints: with width 25 and cellSize 10, columnCount is 2, and the
        // inclusive loop in buildPattern then adds a third, partly clipped column.
        this.columnCount = (int) Math.ceil(bounds.width() / cellSize);
        this.rowCount = (int) Math.ceil(height / cellSize);
        buildPattern();
    }
}
