package net.evretro.pandapaint.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;

import androidx.appcompat.widget.AppCompatImageView;

import net.evretro.pandapaint.R;

/**
 * ImageView that darkens its picture with a translucent mask when the theme asks for it (the
 * show_mask attribute is set in the night theme), so pictures don't glare on dark screens.
 */
public class MaskImageView extends AppCompatImageView {

    // 夜间模式蒙层颜色
    private static final int MASK_COLOR = Color.argb(0x66, 0, 0, 0);

    private boolean isShowMask;

    public MaskImageView(Context context) {
        this(context, null);
    }

    public MaskImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MaskImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedValue value = new TypedValue();
        if (context.getTheme().resolveAttribute(R.attr.show_mask, value, true)) {
            isShowMask = value.data == 1;
        }
    }

    public void setIsShowMask(boolean showMask) {
        if (isShowMask != showMask) {
            isShowMask = showMask;
            invalidate();
        }
    }

    public boolean isShowMask() {
        return isShowMask;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (isShowMask && getDrawable() != null) {
            drawMask(canvas);
        }
    }

    protected void drawMask(Canvas canvas) {
        canvas.drawColor(MASK_COLOR);
    }
}
