/*
 * Theme setter that fills its view's background with the color its stored theme attribute resolves
 * to, and does nothing once the view is gone.
 */
package net.evretro.pandapaint.theme;

import android.content.res.Resources;
import android.view.View;

public class ViewBackgroundSetter extends ViewSetter{

    public ViewBackgroundSetter(View viewRef, int themeAttr) {
        super(viewRef, themeAttr);
    }

    @Override
    public void applyTheme(Resources.Theme theme, int attr) {
        if (viewRef != null && viewRef.get() != null) {
            viewRef.get().setBackgroundColor(resolveColor(theme, themeAttr));
        }
    }
}
