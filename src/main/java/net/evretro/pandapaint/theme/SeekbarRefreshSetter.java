/*
 * On a theme change this setter only asks a CustomSeekbar to refresh itself; neither the theme nor
 * the attribute id is passed to the seekbar.
 */
package net.evretro.pandapaint.theme;

import android.content.res.Resources;

import net.evretro.pandapaint.view.CustomSeekbar;

public class SeekbarRefreshSetter extends ViewSetter {

    public SeekbarRefreshSetter(CustomSeekbar view, int tintAttrId) {
        super(view, tintAttrId);
    }

    @Override
    public void applyTheme(Resources.Theme theme, int uiMode) {
        if (viewRef != null && viewRef.get() != null) {
            // The reference is checked for CustomSeekbar before the cast, although the constructor
            // accepts only that type.
            if(viewRef.get() instanceof CustomSeekbar){
                CustomSeekbar seekbar = (CustomSeekbar) viewRef.get();
                if(seekbar != null){
                        seekbar.refresh();
                }
            }
        }
    }

}
