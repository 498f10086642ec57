/*
 * Tints the current background drawable of one view with a color resolved from the setter's theme
 * attribute, then installs the tinted wrapper as the background.
 */
package net.evretro.pandapaint.theme;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.core.graphics.drawable.DrawableCompat;

public class BackgroundTintSetter extends ViewSetter {

    public BackgroundTintSetter(View view, int tintAttrId) {
        super(view, tintAttrId);
    }

    @Override
    public void applyTheme(Resources.Theme theme, int uiMode) {
        if (viewRef != null && viewRef.get() != null) {
            Drawable drawable = viewRef.get().getBackground();

            if (drawable != null) {
                // DrawableCompat.wrap makes setTint work on older platform levels, which is why
                // the wrapper, not the original drawable, is set back on the view.
                drawable = DrawableCompat.wrap(drawable);
                DrawableCompat.setTint(drawable, resolveColor(theme, tintAttrId));
                viewRef.get().setBackgroundDrawable(drawable);
            }
        }
    }
}
