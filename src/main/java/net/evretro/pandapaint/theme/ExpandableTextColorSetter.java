/*
 * Pushes a theme-resolved color into an ExpandableTextView's expand words through
 * updateExpandWordsColor; views of any other type are ignored.
 */
package net.evretro.pandapaint.theme;

import android.content.res.Resources;
import android.view.View;

import net.evretro.pandapaint.view.ExpandableTextView;

public class ExpandableTextColorSetter extends ViewSetter {

    public ExpandableTextColorSetter(View view, int tintAttrId) {
        super(view, tintAttrId);
    }

    @Override
    public void applyTheme(Resources.Theme theme, int uiMode) {
        if (viewRef != null && viewRef.get() != null) {
            // The constructor accepts any View, so the type is checked on each apply.
            if(viewRef.get() instanceof ExpandableTextView){
                ((ExpandableTextView)viewRef.get()).updateExpandWordsColor(resolveColor(theme, tintAttrId));
            }
        }
    }

}
