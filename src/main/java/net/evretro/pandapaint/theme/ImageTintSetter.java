/*
 * Tints the drawable shown by an ImageView with a color resolved from the setter's theme
 * attribute; other view types and image views with no drawable are skipped.
 */
package net.evretro.pandapaint.theme;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

import androidx.core.graphics.drawable.DrawableCompat;

public class ImageTintSetter extends ViewSetter {

    public ImageTintSetter(View view, int tintAttrId) {
        super(view, tintAttrId);
    }

    @Override
    public void applyTheme(Resources.Theme theme, int uiMode) {
        if (viewRef != null && viewRef.get() != null) {
            if(viewRef.get() instanceof ImageView){
                ImageView imageView = (ImageView) viewRef.get();

                Drawable drawable = imageView.getDrawable();
                if (drawable != null) {
                    // mutate comes first so the tint lands on this view's copy rather than on
                    // every drawable loaded from the same resource, and wrap adds tint support on
                    // older platform levels.
                    drawable = DrawableCompat.wrap(drawable.mutate());
                    DrawableCompat.setTint(drawable, resolveColor(theme, tintAttrId));
                    imageView.setImageDrawable(drawable);
                }
            }
        }
    }
}
