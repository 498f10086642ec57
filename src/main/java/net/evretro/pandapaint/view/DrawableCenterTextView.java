/*
 * Draws a text view so that its text and its left or right compound drawable are centered as one
 * block, by shifting the canvas before normal drawing.
 */
package net.evretro.pandapaint.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

public class DrawableCenterTextView extends AppCompatTextView {

    public DrawableCenterTextView(Context context) {
        super(context);
    }

    public DrawableCenterTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public DrawableCenterTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Drawable[] drawables = getCompoundDrawables();
        if (drawables != null) {
            Drawable dl = drawables[0];
            Drawable dr = drawables[2];

            // Only the left (index 0) and right (index 2) drawables count; if both exist, the left
            // branch wins.
            if (dl != null || dr != null) {
                float textWidth;
                int drWidth = 0;
                int compoundPadding = this.getCompoundDrawablePadding();

                if (dl != null) {
                    textWidth = this.getPaint().measureText(this.getText().toString());
                    drWidth = dl.getIntrinsicWidth();
                    // Content width is text plus padding plus drawable. Example: width 200, text
                    // 80, padding 8, drawable 24 gives 112, so the canvas shifts right by 44.
                    textWidth = textWidth + compoundPadding + drWidth;
                } else {
                    textWidth = this.getPaint().measureText(this.getText().toString());
                    drWidth = dr.getIntrinsicWidth();
                    textWidth = textWidth + compoundPadding + drWidth;

                    // With a right drawable, the right padding is set to the leftover width so the
                    // drawable sits beside the text instead of at the view's edge.
                    this.setPadding(0, 0, (int) (this.getWidth() - textWidth), 0);
                }
                canvas.translate((this.getWidth() - textWidth) / 2, 0);
            }

        }

        super.onDraw(canvas);
    }
}
