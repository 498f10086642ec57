/*
 * Shows text either as a normal TextView or, when not horizontal, in vertical columns. Each line
 * of the text becomes one column, starting at the right, and each code point takes a square cell.
 * Measuring and drawing split the text the same way through columns(). The cell size is the larger
 * of the font's line height and the width of a sample glyph. Changing the orientation triggers a
 * new layout and draw.
 */
package net.evretro.pandapaint.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.TextPaint;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * Preview of the text being added to the canvas. It is written across (as a TextView) or, when
 * turned vertical, top to bottom in columns going from right to left, one column per line.
 */
public class PaintTextView extends AppCompatTextView {

    private boolean isHorizontal = true;

    public PaintTextView(Context context) {
        super(context);
    }

    public PaintTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public boolean isIsHorizontal() {
        return isHorizontal;
    }

    public void setTextOritation(boolean horizontal) {
        if (isHorizontal != horizontal) {
            isHorizontal = horizontal;
            requestLayout();
            invalidate();
        }
    }

    private String[] columns() {
        CharSequence text = getText();
        // The -1 limit keeps empty lines, including a trailing one, so a blank line still takes a
        // column. Empty or null text gives one empty column.
        return (text == null ? "" : text.toString()).split("\n", -1);
    }

    private float cellSize() {
        Paint.FontMetrics fm = getPaint().getFontMetrics();
        return Math.max(fm.descent - fm.ascent, getPaint().measureText("\u56FD"));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (isHorizontal) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }
        String[] columns = columns();
        // Starts at 1 so that even empty columns reserve one cell of height.
        int longest = 1;
        for (String column : columns) {
            // Counts code points, so a surrogate pair takes one cell, matching onDraw.
            longest = Math.max(longest, column.codePointCount(0, column.length()));
        }
        float cell = cellSize();
        // For example, lines "ab" and "cde" with a 40px cell give 80px width and 120px height
        // before padding.
        int width = (int) Math.ceil(columns.length * cell) + getPaddingLeft() + getPaddingRight();
        int height = (int) Math.ceil(longest * cell) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (isHorizontal) {
            super.onDraw(canvas);
            return;
        }
        TextPaint paint = getPaint();
        // These paint settings are set by hand because super.onDraw is skipped in this branch.
        paint.setColor(getCurrentTextColor());
        paint.drawableState = getDrawableState();
        Paint.FontMetrics fm = paint.getFontMetrics();
        float cell = cellSize();
        String[] columns = columns();
        float right = getWidth() - getPaddingRight();
        for (int c = 0; c < columns.length; c++) {
            String column = columns[c];
            // Columns count from the right edge: column 0's centre is half a cell in from it,
            // column 1's one and a half cells in.
            float centerX = right - cell * c - cell / 2f;
            float top = getPaddingTop();
            int i = 0;
            while (i < column.length()) {
                int cp = column.codePointAt(i);
                String ch = new String(Character.toChars(cp));
                // Centres the glyph vertically in its cell by moving the midpoint of ascent and
                // descent to the cell's middle.
                float baseline = top + cell / 2f - (fm.ascent + fm.descent) / 2f;
                canvas.drawText(ch, centerX - paint.measureText(ch) / 2f, baseline, paint);
                top += cell;
                i += Character.charCount(cp);
            }
        }
    }
}
