package net.evretro.pandapaint.utils.are.toolbar;

import android.graphics.Color;
import android.widget.ImageView;

import net.evretro.pandapaint.R;
import net.evretro.pandapaint.theme.ThemeUtils;

/**
 * Shows a style button of the editor toolbar as on (tinted in the accent colour) or off.
 */
public class ToggleStyle {

    public static void updateCheckedState(SpanToggleTarget target, boolean checked) {
        ImageView view = target.getImageView();
        if (view == null) {
            return;
        }
        view.setSelected(checked);
        if (checked) {
            ThemeUtils.tintImageView(view, ThemeUtils.resolveAttrFromContext(view.getContext(), R.attr.colorAccent).data);
        } else {
            ThemeUtils.tintImageView(view, Color.DKGRAY);
        }
    }
}
