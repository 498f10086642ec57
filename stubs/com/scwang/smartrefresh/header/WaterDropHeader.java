// Stands in for SmartRefreshLayout 1.x (com.scwang.smartrefresh.header.WaterDropHeader, not served, nor in 2.x's served
// parts): a refresh header that draws a drop stretching with the pull (a round head over a shrinking tail) and a
// turning arc while the layout refreshes; it plugs into the served 2.x layout as a RefreshHeader.
package com.scwang.smartrefresh.header;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.view.animation.LinearInterpolator;

import com.scwang.smart.refresh.layout.api.RefreshHeader;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.constant.RefreshState;
import com.scwang.smart.refresh.layout.constant.SpinnerStyle;
import com.scwang.smart.refresh.layout.simple.SimpleComponent;
import com.scwang.smart.refresh.layout.util.SmartUtil;

public class WaterDropHeader extends SimpleComponent implements RefreshHeader {

    private final Paint dropPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint arcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();
    private final RectF arcBounds = new RectF();
    private final int maxRadius = SmartUtil.dp2px(15);
    private int offset;
    private boolean refreshing;
    private float arcAngle;
    private ValueAnimator spinner;

    public WaterDropHeader(Context context) {
        super(context, null, 0);
        mSpinnerStyle = SpinnerStyle.Translate;
        setWillNotDraw(false);
        setMinimumHeight(SmartUtil.dp2px(60));
        dropPaint.setStyle(Paint.Style.FILL);
        dropPaint.setColor(Color.GRAY);
        arcPaint.setStyle(Paint.Style.STROKE);
        arcPaint.setStrokeWidth(SmartUtil.dp2px(2));
        arcPaint.setColor(Color.WHITE);
    }

    @Override
    public void setPrimaryColors(int... colors) {
        if (colors.length > 0) {
            dropPaint.setColor(colors[0]);
        }
        if (colors.length > 1) {
            arcPaint.setColor(colors[1]);
        }
    }

    @Override
    public void onMoving(boolean isDragging, float percent, int offset, int height, int maxDragHeight) {
        this.offset = offset;
        invalidate();
    }

    @Override
    public void onStateChanged(RefreshLayout refreshLayout, RefreshState oldState, RefreshState newState) {
        refreshing = newState == RefreshState.Refreshing || newState == RefreshState.RefreshReleased;
        if (refreshing && spinner == null) {
            spinner = ValueAnimator.ofFloat(0f, 360f);
            spinner.setDuration(900);
            spinner.setRepeatCount(ValueAnimator.INFINITE);
            spinner.setInterpolator(new LinearInterpolator());
            spinner.addUpdateListener(animation -> {
                arcAngle = (float) animation.getAnimatedValue();
                invalidate();
            });
            spinner.start();
        } else if (!refreshing) {
            stopSpinner();
        }
    }

    @Override
    public int onFinish(RefreshLayout refreshLayout, boolean success) {
        stopSpinner();
        refreshing = false;
        invalidate();
        return 300;
    }

    @Override
    protected void onDetachedFromWindow() {
        stopSpinner();
        super.onDetachedFromWindow();
    }

    private void stopSpinner() {
        if (spinner != null) {
            spinner.cancel();
            spinner = null;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // the header sits above the content; only the part pulled into sight (offset px from its bottom) shows
        int visible = Math.min(offset, getHeight());
        if (visible <= 0) {
            return;
        }
        float cx = getWidth() / 2f;
        float top = getHeight() - visible;
        float headRadius = Math.min(maxRadius, visible / 2f - 1);
        if (headRadius <= 0) {
            return;
        }
        float headY = top + headRadius + 1;
        if (refreshing) {
            canvas.drawCircle(cx, headY, headRadius, dropPaint);
        } else {
            // the tail shrinks as the drop stretches down to the content
            float tailY = getHeight() - 1 - Math.min(visible / 4f, headRadius);
            float stretch = Math.max(0f, tailY - headY);
            float tailRadius = headRadius * Math.max(0.25f, 1f - stretch / (maxRadius * 4f));
            path.reset();
            path.moveTo(cx - headRadius, headY);
            path.arcTo(new RectF(cx - headRadius, headY - headRadius, cx + headRadius, headY + headRadius), 180, 180);
            path.quadTo(cx + tailRadius, (headY + tailY) / 2f, cx + tailRadius, tailY);
            path.arcTo(new RectF(cx - tailRadius, tailY - tailRadius, cx + tailRadius, tailY + tailRadius), 0, 180);
            path.quadTo(cx - tailRadius, (headY + tailY) / 2f, cx - headRadius, headY);
            path.close();
            canvas.drawPath(path, dropPaint);
        }
        float arcRadius = headRadius * 0.55f;
        arcBounds.set(cx - arcRadius, headY - arcRadius, cx + arcRadius, headY + arcRadius);
        float sweep = refreshing ? 270f : 270f * Math.min(1f, visible / (float) getHeight());
        canvas.drawArc(arcBounds, arcAngle, sweep, false, arcPaint);
    }
}
