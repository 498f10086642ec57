// Stands in for RWidgetHelper (com.ruffian.library, not served): the helper behind the R* widgets that paints the
// view's background as a rounded rectangle of one colour. The callers use its setters.
package com.ruffian.library.widget.helper;

import android.graphics.drawable.GradientDrawable;
import android.view.View;

public class RBaseHelper {

    private final View view;
    private final GradientDrawable background = new GradientDrawable();
    private boolean applied;

    public RBaseHelper(View view) {
        this.view = view;
    }

    /** The normal background colour. */
    public RBaseHelper setBackgroundColorNormal(int color) {
        background.setColor(color);
        apply();
        return this;
    }

    /** The corner radius in px. */
    public RBaseHelper setCornerRadius(float radius) {
        background.setCornerRadius(radius);
        apply();
        return this;
    }

    private void apply() {
        if (!applied) {
            applied = true;
            view.setBackground(background);
        } else {
            view.invalidate();
        }
    }
}
