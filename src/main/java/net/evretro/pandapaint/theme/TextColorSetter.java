/*
 * Sets a TextView's text color from the setter's theme attribute each time the theme changes.
 */
package net.evretro.pandapaint.theme;

import android.content.res.Resources;
import android.widget.TextView;

public class TextColorSetter extends ViewSetter {

    public TextColorSetter(TextView view, int tintAttrId) {
        super(view, tintAttrId);
    }

    @Override
    public void applyTheme(Resources.Theme theme, int uiMode) {
        // The cast relies on the constructor accepting only a TextView.
        if (viewRef != null && viewRef.get() != null) {
                ((TextView)viewRef.get()).setTextColor(resolveColor(theme, tintAttrId));
        }
    }

}
