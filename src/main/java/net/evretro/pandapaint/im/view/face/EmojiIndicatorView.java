/*
 * Draws a centred row of dots, one per page, and colours the current page's dot darker. init sets
 * the page count and returns to the first page, and playBy moves the highlight; both trigger a
 * redraw. With one page or fewer, the view is made invisible but still keeps its space.
 */
package net.evretro.pandapaint.im.view.face;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import net.evretro.pandapaint.utils.DensityUtils2;

/**
 * 表情分页指示器：每页一个圆点，当前页的圆点高亮。
 */
public class EmojiIndicatorView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float radius = DensityUtils2.dp(3f);
    private final float gap = DensityUtils2.dp(8f);
    private int pageCount;
    private int current;

    public EmojiIndicatorView(Context context) {
        this(context, null);
    }

    public EmojiIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** 设置页数，回到第一页 */
    public void init(int pageCount) {
        this.pageCount = pageCount;
        this.current = 0;
        setVisibility(pageCount > 1 ? VISIBLE : INVISIBLE);
        invalidate();
    }

    /** 从 from 页切到 to 页 */
    public void playBy(int from, int to) {
        // Out-of-range targets are ignored, so the highlight stays on its previous page.
        if (to >= 0 && to < pageCount) {
            current = to;
            invalidate();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Nothing is drawn before init, or with zero or a negative count.
        if (pageCount <= 0) {
            return;
        }
        // Total row width: for 3 pages with a 3dp radius and an 8dp gap, this is 3*6 + 2*8 = 34dp.
        // x starts at the first dot's centre: half the leftover width, plus one radius.
        float width = pageCount * radius * 2 + (pageCount - 1) * gap;
        float x = (getWidth() - width) / 2 + radius;
        float y = getHeight() / 2f;
        for (int i = 0; i < pageCount; i++) {
            paint.setColor(i == current ? Color.GRAY : Color.LTGRAY);
            canvas.drawCircle(x, y, radius, paint);
            x += radius * 2 + gap;
        }
    }
}
