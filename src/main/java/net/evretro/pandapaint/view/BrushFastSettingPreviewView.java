/*
 * Draws a preview of a brush: a filled circle with the brush's diameter and colour, outlined in a
 * fixed border colour, centred in the view. A brush at least as wide as the view's diagonal is
 * drawn instead as a filled rounded rectangle covering the whole view. The setters redraw only
 * when a value actually changes.
 */
package net.evretro.pandapaint.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;

import com.scwang.smart.refresh.layout.util.SmartUtil;

import net.evretro.pandapaint.R;

public class BrushFastSettingPreviewView extends View {
    /**
     * A diameter in pixels; the circle's radius is half of it.
     */
    private float brushWidth = 0;//画笔宽度
    private int brushColor;//画笔颜色
    private int strokeColor;
    private RectF rectF;
    private float round;//圆角
    private Paint paint;
    private boolean hasInit;

    public BrushFastSettingPreviewView(Context context) {
        super(context);
        init();
    }

    public BrushFastSettingPreviewView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public BrushFastSettingPreviewView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public BrushFastSettingPreviewView(Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    /**
     * Guarded by hasInit so the paint, border colour and corner radius are created once, whichever
     * constructor runs. The border is 1 dp wide and the corners 8 dp.
     */
    private void init() {
        if (!hasInit) {
            hasInit = true;
            paint = new Paint();
            paint.setAntiAlias(true);
            paint.setStrokeWidth(SmartUtil.dp2px(1.0F));
            strokeColor = getResources().getColor(R.color.brush_fast_setting_border);
            round = SmartUtil.dp2px(8.0F);
            rectF = new RectF();
        }
    }


    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = getWidth();
        int height = getHeight();
        // Algebraically sqrt(width² + height²), the view's diagonal. Example: a 30 by 40 view
        // gives 50.
        double value = Math.sqrt((width / 2.0F) * width
                / 2.0F + (height / 2.0F) *
                height / 2.0F) * 2;
        // A circle this wide would cover the whole view, so a rounded rectangle that fills it is
        // drawn instead.
        if (brushWidth >= value) {//画一个四边形
            paint.setColor(brushColor);
            paint.setStyle(Paint.Style.FILL);
            rectF.set(0, 0, width, height);
            canvas.drawRoundRect(rectF, round, round, paint);
        } else {
            // The filled circle is drawn first, then a 1 dp outline at the same radius in the
            // border colour.
            paint.setColor(brushColor);
            paint.setStyle(Paint.Style.FILL);
            canvas.drawCircle((float) width / 2, (float) height / 2, brushWidth / 2, paint);
            paint.setColor(strokeColor);
            paint.setStyle(Paint.Style.STROKE);
            canvas.drawCircle((float) width / 2, (float) height / 2, brushWidth / 2, paint);
        }

    }


    /**
     * postInvalidate queues a redraw and may be called from a non-UI thread; an unchanged colour
     * causes no redraw.
     */
    public void setBrushColor(int color) {
        if (this.brushColor != color) {
            this.brushColor = color;
            postInvalidate();
        }
    }

    /**
     * Uses exact float comparison, so any different width, however small, triggers a redraw.
     */
    public void setBrushWidth(float brushWidth) {
        if (this.brushWidth != brushWidth) {
            this.brushWidth = brushWidth;
            postInvalidate();
        }
    }

}
