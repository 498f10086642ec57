package net.evretro.pandapaint.paint;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * Preview of a canvas size change: the old canvas (its picture) and the frame of the new one. In crop
 * mode the anchor (0..8, rows of left/centre/right from the top) says where the old canvas stays
 * within the new one, and the source rect is the part of the old canvas inside the new one; in scale
 * mode the whole picture is scaled to the new size.
 */
public class CanvasSizeChangeEffectView extends View {

    private Bitmap bitmap;
    private int oldWidth;
    private int oldHeight;
    private int newWidth;
    private int newHeight;
    private int anchor = 4;
    private int mode;
    private float frameWidth;
    private final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint bitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG);

    private float mSrcX;
    private float mSrcY;
    private float mSrcWidth;
    private float mSrcHeight;
    private float mDstX;
    private float mDstY;

    public CanvasSizeChangeEffectView(Context context) {
        this(context, null);
    }

    public CanvasSizeChangeEffectView(Context context, AttributeSet attrs) {
        super(context, attrs);
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setColor(Color.RED);
    }

    /**
     * mode 1 scales the picture, any other crops or extends the canvas.
     */
    public void init(Bitmap bitmap, int oldWidth, int oldHeight, int frameWidth, int mode) {
        this.bitmap = bitmap;
        this.oldWidth = oldWidth;
        this.oldHeight = oldHeight;
        this.newWidth = oldWidth;
        this.newHeight = oldHeight;
        this.frameWidth = frameWidth;
        this.mode = mode;
        framePaint.setStrokeWidth(frameWidth);
        compute();
    }

    public void setMaodian(int anchor) {
        this.anchor = anchor;
        compute();
    }

    public void setTailorX(int cut, int newWidth) {
        this.newWidth = newWidth;
        compute();
    }

    public void setTailorY(int cut, int newHeight) {
        this.newHeight = newHeight;
        compute();
    }

    private void compute() {
        if (mode == 1) {
            mSrcX = 0;
            mSrcY = 0;
            mSrcWidth = oldWidth;
            mSrcHeight = oldHeight;
            mDstX = 0;
            mDstY = 0;
        } else {
            float ax = (anchor % 3) / 2f;
            float ay = (anchor / 3) / 2f;
            // where the old canvas lies in the new one
            float offsetX = (newWidth - oldWidth) * ax;
            float offsetY = (newHeight - oldHeight) * ay;
            mSrcX = Math.max(0, -offsetX);
            mSrcY = Math.max(0, -offsetY);
            mSrcWidth = Math.min(oldWidth, newWidth - offsetX) - mSrcX;
            mSrcHeight = Math.min(oldHeight, newHeight - offsetY) - mSrcY;
            mDstX = Math.max(0, offsetX);
            mDstY = Math.max(0, offsetY);
        }
        invalidate();
    }

    public float getmSrcX() {
        return mSrcX;
    }

    public float getmSrcY() {
        return mSrcY;
    }

    public float getmSrcWidth() {
        return mSrcWidth;
    }

    public float getmSrcHeight() {
        return mSrcHeight;
    }

    public float getmDstX() {
        return mDstX;
    }

    public float getmDstY() {
        return mDstY;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (oldWidth <= 0 || oldHeight <= 0 || newWidth <= 0 || newHeight <= 0) {
            return;
        }
        float pad = frameWidth * 2;
        float spanW = mode == 1 ? newWidth : Math.max(oldWidth, newWidth);
        float spanH = mode == 1 ? newHeight : Math.max(oldHeight, newHeight);
        float scale = Math.min((getWidth() - pad * 2) / spanW, (getHeight() - pad * 2) / spanH);
        if (scale <= 0) {
            return;
        }
        float originX = (getWidth() - spanW * scale) / 2f;
        float originY = (getHeight() - spanH * scale) / 2f;
        // the new canvas, and the old one placed in it
        float frameLeft = originX + (spanW - newWidth) * scale * ((anchor % 3) / 2f);
        float frameTop = originY + (spanH - newHeight) * scale * ((anchor / 3) / 2f);
        RectF frame = new RectF(frameLeft, frameTop, frameLeft + newWidth * scale, frameTop + newHeight * scale);
        if (bitmap != null && !bitmap.isRecycled()) {
            RectF picture;
            if (mode == 1) {
                picture = frame;
            } else {
                float left = frameLeft + (mDstX - mSrcX) * scale;
                float top = frameTop + (mDstY - mSrcY) * scale;
                picture = new RectF(left, top, left + oldWidth * scale, top + oldHeight * scale);
            }
            canvas.drawBitmap(bitmap, null, picture, bitmapPaint);
        }
        canvas.drawRect(frame, framePaint);
    }
}
