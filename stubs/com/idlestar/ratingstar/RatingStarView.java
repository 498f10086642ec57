// Stands in for RatingStarView (com.idlestar.ratingstar, not served): a row of starNum stars, filled from the left
// up to the rating (fractions fill part of a star).
package com.idlestar.ratingstar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

public class RatingStarView extends View {

    private final Paint fill = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint empty = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path star = new Path();
    private float rating;
    private int starNum = 5;
    private final float starSize;
    private final float spacing;

    public RatingStarView(Context context) {
        this(context, null);
    }

    /**
     * The attrs are handed only to View: star count, rating, colors and sizes are fixed here and
     * none are read from XML, unlike the library's RatingStarView, which takes such settings as
     * layout attributes.
     */
    public RatingStarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = context.getResources().getDisplayMetrics().density;
        starSize = 16 * density;
        spacing = 4 * density;
        fill.setColor(0xFFFFB300);
        empty.setColor(0xFFDDDDDD);
    }

    public void setRating(float rating) {
        this.rating = rating;
        invalidate();
    }

    public void setStarNum(int starNum) {
        this.starNum = starNum;
        requestLayout();
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int w = (int) (getPaddingLeft() + getPaddingRight() + starNum * starSize + Math.max(0, starNum - 1) * spacing);
        int h = (int) (getPaddingTop() + getPaddingBottom() + starSize);
        setMeasuredDimension(resolveSize(w, widthMeasureSpec), resolveSize(h, heightMeasureSpec));
    }

    private void buildStar(float left, float top) {
        star.reset();
        float cx = left + starSize / 2;
        float cy = top + starSize / 2;
        float outer = starSize / 2;
        float inner = outer * 0.45f;
        for (int i = 0; i < 10; i++) {
            double angle = Math.PI / 5 * i - Math.PI / 2;
            float r = i % 2 == 0 ? outer : inner;
            float x = (float) (cx + r * Math.cos(angle));
            float y = (float) (cy + r * Math.sin(angle));
            if (i == 0) {
                star.moveTo(x, y);
            } else {
                star.lineTo(x, y);
            }
        }
        star.close();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float top = getPaddingTop();
        for (int i = 0; i < starNum; i++) {
            float left = getPaddingLeft() + i * (starSize + spacing);
            buildStar(left, top);
            canvas.drawPath(star, empty);
            float part = Math.max(0f, Math.min(1f, rating - i));
            if (part > 0) {
                canvas.save();
                canvas.clipRect(left, top, left + starSize * part, top + starSize);
                canvas.drawPath(star, fill);
                canvas.restore();
            }
        }
    }
}
