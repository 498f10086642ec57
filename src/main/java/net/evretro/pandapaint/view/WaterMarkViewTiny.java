/*
 * Styles a single-line text view as a small mark: 10sp, mostly opaque white text with a 1dp-offset
 * translucent black shadow. The text itself is set by the caller.
 */
package net.evretro.pandapaint.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;

import androidx.appcompat.widget.AppCompatTextView;

import net.evretro.pandapaint.utils.AndroidUtils;

/**
 * The small "@author" mark over a work's picture in lists and on the work page.
 */
public class WaterMarkViewTiny extends AppCompatTextView {

    public WaterMarkViewTiny(Context context) {
        this(context, null);
    }

    public WaterMarkViewTiny(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Alpha 220 of 255 leaves the text slightly see-through.
        setTextColor(Color.argb(220, 255, 255, 255));
        setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
        setSingleLine(true);
        float shadow = AndroidUtils.dpToPx(1);
        setShadowLayer(shadow * 2, shadow, shadow, Color.argb(120, 0, 0, 0));
    }
}
