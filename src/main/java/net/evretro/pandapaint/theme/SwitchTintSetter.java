/*
 * Tints a SwitchCompat's thumb and track with checked and unchecked colors drawn from three fixed
 * theme attributes; the attribute passed at construction is not read. The thumb uses the two thumb
 * colors directly. The track reuses the activated thumb color and the trace color at a fixed
 * translucency.
 */
package net.evretro.pandapaint.theme;

import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.appcompat.widget.SwitchCompat;
import androidx.core.graphics.drawable.DrawableCompat;

import net.evretro.pandapaint.R;

public class SwitchTintSetter extends ViewSetter {

    public SwitchTintSetter(View view, int tintAttrId) {
        super(view, tintAttrId);
    }

    @Override
    public void applyTheme(Resources.Theme theme, int uiMode) {
        if (viewRef != null && viewRef.get() != null) {
            if (viewRef.get() instanceof SwitchCompat) {
                SwitchCompat view = (SwitchCompat) viewRef.get();
                // Each lookup returns the same shared TypedValue, so .data is copied into a final
                // int right away.
                final int thumbActivateColor = ThemeUtils.resolveThemeAttr(theme, R.attr.thumb_activated_color).data;
                final int thumbNormalColor = ThemeUtils.resolveThemeAttr(theme, R.attr.thumb_normal_color).data;
                final int traceNormalColor = ThemeUtils.resolveThemeAttr(theme, R.attr.trace_normal_color).data;

                Drawable thumbDrawable, trackDrawable;
                // A missing thumb drawable and a missing track drawable are each skipped on their
                // own.
                if (view.getThumbDrawable() != null) {
                    thumbDrawable = view.getThumbDrawable();
                    // Checked must come before the empty state set, which matches every state, so
                    // an unchecked switch falls through to thumbNormalColor.
                    int[][] states = new int[][]{
                            new int[]{android.R.attr.state_checked},
                            new int[]{}
                    };
                    int[] colors = new int[]{
                            thumbActivateColor,
                            thumbNormalColor
                    };
                    DrawableCompat.setTintList(thumbDrawable, new ColorStateList(states, colors));
                }
                if (view.getTrackDrawable() != null) {
                    trackDrawable = view.getTrackDrawable();
                    int[][] states = new int[][]{
                            new int[]{android.R.attr.state_checked},
                            new int[]{}
                    };
                    // track colors are the RGB of the source colors with alpha 0x4D
                    int deactivated = 0x4D000000 | Color.red(thumbActivateColor) << 16 | Color.green(thumbActivateColor) << 8|
                            Color.blue(thumbActivateColor);
                    int normal = 0x4D000000 | Color.red(traceNormalColor) << 16 | Color.green(traceNormalColor) << 8|
                            Color.blue(traceNormalColor);
                    // Example: a thumbActivateColor of 0xFF2196F3 gives deactivated 0x4D2196F3 for
                    // the checked track, and a traceNormalColor of 0xFF9E9E9E gives normal
                    // 0x4D9E9E9E for the unchecked track; the alpha of each source color is
                    // dropped.
                    int[] colors = new int[]{
                            deactivated,
                            normal
                    };
                    DrawableCompat.setTintList(trackDrawable, new ColorStateList(states, colors));
                }
            }
        }
    }
}
