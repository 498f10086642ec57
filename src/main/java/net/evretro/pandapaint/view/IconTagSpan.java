/*
 * Replacement span that draws a text run on a rounded filled rectangle, optionally with a tinted
 * left icon and a right icon. getSize measures the text and stores the total width, the text's
 * left offset and the right icon width in fields. draw then reads those fields to size the
 * background and place the icons and text, so it depends on getSize having run for the same text.
 * Icons are created only when showIcon is true; otherwise both drawables stay null and only the
 * background and text are drawn.
 */
package net.evretro.pandapaint.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.text.style.ReplacementSpan;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import net.evretro.pandapaint.theme.ThemeUtils;
import net.evretro.pandapaint.utils.AndroidUtils;

public class IconTagSpan extends ReplacementSpan {
	private int textColor, width, frameColor, fillColor;
	private boolean showIcons;
	private int padding = AndroidUtils.dpToPx(10.0F), leftIconResId, leftOffset = 0, rightIconWidth = 0;
	private Drawable leftIcon, rightIcon;

	//圆角半径
	private int cornerRadius = com.scwang.smart.refresh.layout.util.SmartUtil.dp2px(3.0F);

	public IconTagSpan(Context context, int borderColor, int borderWidth, int textColor, int leftIcon, int rightIcon, boolean showIcon, int textBackgroundColor) {
		configure(context, borderColor, borderWidth, textColor, padding, leftIcon, rightIcon, showIcon, textBackgroundColor);
	}

	private void configure(Context context, int borderColor, int borderWidth, int textColor, int padding, int leftIcon, int rightIcon, boolean showIcons, int fillColor) {
		this.frameColor = borderColor;
		this.textColor = textColor;
		this.padding = padding;
		this.leftIconResId = leftIcon;
		this.showIcons = showIcons;
		this.fillColor = fillColor;

		if (showIcons) {
			if (leftIcon != 0)
				this.leftIcon = ThemeUtils.createTintedDrawable(context, leftIcon, textColor);
			if (rightIcon != 0)
				this.rightIcon = context.getResources().getDrawable(rightIcon);
		}
	}

	@Override
    public void draw(@NonNull Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, @NonNull Paint paint) {
        Paint.FontMetrics fm = paint.getFontMetrics();
        paint.setAntiAlias(true);

        // The box starts symmetric around the baseline, reaching one ascent above it and one
        // below. It shifts up if it overruns the line bottom: with y 100, ascent -30 and bottom
        // 120 it becomes 70..130, then 60..120.
        float boxTop = y + fm.ascent;
        float boxBottom = y - fm.ascent;
        if (boxBottom > bottom) {
            boxTop -= boxBottom - bottom;
            boxBottom = bottom;
        }
        // Centers the glyphs vertically in the box: for box 60..120, ascent -30 and descent 8,
        // textY is 90 + 11 = 101.
        float textY = (boxTop + boxBottom) / 2.0f + (Math.abs(fm.ascent) - fm.descent) / 2.0f;

        int leftIconHeight = leftIcon == null ? 0 : leftIcon.getIntrinsicHeight();
        int rightIconHeight = rightIcon == null ? 0 : rightIcon.getIntrinsicHeight();
        int center = (int) (boxBottom - ((boxBottom - boxTop) / 2.0f));
        int leftIconTop = center - (leftIconHeight / 2);
        int rightIconTop = center - (rightIconHeight / 2);

        // The box grows upward to fit a taller icon, but the check below keeps it from rising
        // above the line top.
        if (leftIconTop < boxTop) {
            boxTop = leftIconTop;
        }
        if (rightIconTop < boxTop) {
            boxTop = rightIconTop;
        }
        if (boxTop < top) {
            boxTop = top;
        }

        float boxBottomFinal = leftIconTop + leftIconHeight > boxBottom ? leftIconTop + leftIconHeight : boxBottom;
        if (rightIconTop + rightIconHeight > boxBottomFinal) {
            boxBottomFinal = rightIconTop + rightIconHeight;
        }
        // The background never reaches past the line's bottom
        float rectBottom = bottom < boxBottomFinal ? bottom : boxBottomFinal;
        int leftIconWidth = leftIcon == null ? 0 : leftIcon.getIntrinsicWidth();
        // Background
        paint.setColor(fillColor);
        canvas.drawRoundRect(new RectF(x, boxTop, x + width, rectBottom), cornerRadius, cornerRadius, paint);

        paint.setColor(frameColor);

        if (showIcons) {
            int leftIconLeft = (int) x + (padding / 2);
            if (leftIcon != null) {
                leftIcon.setBounds(leftIconLeft, leftIconTop, leftIconLeft + leftIconWidth, leftIconTop + leftIconHeight);
                leftIcon.draw(canvas);
            }
            if (rightIcon != null) {
                // The right icon lands where the text ends. Text starts at x + padding/2 +
                // leftOffset, and this sum is the same value. With x 0, padding 20, left icon 24
                // and text 50, the text spans 44..94 and the right icon starts at 94.
                int rightIconLeft = leftIconLeft + leftIconWidth + (int) paint.measureText(text, start, end) + (padding / 2);
                rightIcon.setBounds(rightIconLeft, rightIconTop, rightIconLeft + rightIconWidth, rightIconTop + rightIcon.getIntrinsicHeight());
                rightIcon.draw(canvas);

            }
        }
        paint.setColor(textColor);
        // Text
        canvas.drawText(text, start, end, x + padding / 2.f + leftOffset, textY, paint);
    }

	@Override
    public int getSize(@NonNull Paint paint, CharSequence text, int start, int end, @Nullable Paint.FontMetricsInt fontMetricsInt) {
        if (showIcons) {
            rightIconWidth = rightIcon == null ? 0 : rightIcon.getIntrinsicWidth();
            // The half padding is added only when a left icon exists, because the conditional
            // covers the whole sum. With padding 20, left icon 24, text 50 and right icon 16, the
            // width is 50 + 20 + 16 + 34 + 10 = 130.
            int leftIconWidth = leftIcon == null ? 0 : leftIcon.getIntrinsicWidth() + (padding / 2);
            leftOffset = leftIconWidth;
            width = (int) (paint.measureText(text, start, end) + padding + rightIconWidth + leftIconWidth);
            if (rightIcon != null) {
                width += padding / 2;
            }
        } else {
            width = (int) (paint.measureText(text, start, end) + padding);
            leftOffset = 0;
        }

        return width;
    }
}
