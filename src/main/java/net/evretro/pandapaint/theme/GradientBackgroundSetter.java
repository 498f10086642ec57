/*
 * Recolors the fill of a view's GradientDrawable background from a theme attribute, keeping the
 * drawable's shape and its other settings.
 */
package net.evretro.pandapaint.theme;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.view.View;

public class GradientBackgroundSetter extends ViewSetter {

    public GradientBackgroundSetter(View view, int tintAttrId) {
        super(view, tintAttrId);
    }

    @Override
    public void applyTheme(Resources.Theme theme, int uiMode) {
        if (viewRef != null && viewRef.get() != null) {
            Drawable drawable = viewRef.get().getBackground();

            // Views with no background, or with any other drawable type, are skipped; setColor
            // changes the fill in place and the same drawable is set back.
            if (drawable != null && drawable instanceof GradientDrawable) {
                GradientDrawable gd = (GradientDrawable) drawable;
                gd.setColor(resolveColor(theme, tintAttrId));
                viewRef.get().setBackgroundDrawable(gd);
            }
        }
    }
}
