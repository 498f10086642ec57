/*
 * Theme setter that turns mask drawing on or off for a MaskImageView when a theme is applied.
 */
package net.evretro.pandapaint.theme;

import android.content.res.Resources;
import android.util.TypedValue;
import android.view.View;

import net.evretro.pandapaint.view.MaskImageView;

public class MaskImageSetter extends ViewSetter {
    public MaskImageSetter(View viewRef, int themeAttr) {
        super(viewRef, themeAttr);
    }

    @Override
    public void applyTheme(Resources.Theme theme, int attr) {
        // Skips views that are gone or are not a MaskImageView; the mask shows only when the data
        // resolved for the stored themeAttr equals exactly 1.
        if (viewRef != null && viewRef.get() != null && viewRef.get() instanceof MaskImageView) {
            TypedValue isShowMask = ThemeUtils.resolveThemeAttr(theme, themeAttr);
            ((MaskImageView) viewRef.get()).setIsShowMask(isShowMask.data == 1);
        }
    }
}
