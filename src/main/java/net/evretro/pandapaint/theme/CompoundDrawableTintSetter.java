/*
 * Tints each non-null compound drawable (left, top, right, bottom) of a text view with one color
 * resolved from a theme attribute.
 */
package net.evretro.pandapaint.theme;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.widget.TextView;

import androidx.core.graphics.drawable.DrawableCompat;

public class CompoundDrawableTintSetter extends ViewSetter {

    public CompoundDrawableTintSetter(TextView view, int tintAttrId) {
        super(view, tintAttrId);
    }

    @Override
    public void applyTheme(Resources.Theme theme, int uiMode) {
        if(viewRef != null && viewRef.get() != null){
            if(viewRef.get() instanceof TextView){
                TextView t = (TextView) viewRef.get();
                for(Drawable d : t.getCompoundDrawables()){
                    if(d != null){
                        // mutate keeps the tint off other drawables that share the same state; the
                        // color is looked up from the view's own context theme, not from the theme
                        // argument.
                        DrawableCompat.setTint(d.mutate(), ThemeUtils.resolveAttrFromContext(
                                t.getContext(), tintAttrId).data);
                    }
                }
            }
        }
    }
}
