/*
 * Gives an AppCompatRadioButton a two-state button tint, one color when checked and another
 * otherwise, both read from fixed theme attributes rather than from the attribute passed in.
 */
package net.evretro.pandapaint.theme;

import android.annotation.SuppressLint;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.view.View;

import androidx.appcompat.widget.AppCompatRadioButton;

import net.evretro.pandapaint.R;

public class RadioButtonTintSetter extends ViewSetter {

    public RadioButtonTintSetter(View view, int tintAttrId) {
        super(view, tintAttrId);
    }

    @SuppressLint("RestrictedApi")
    @Override
    public void applyTheme(Resources.Theme theme, int uiMode) {
        if (viewRef != null && viewRef.get() != null) {
            if(viewRef.get() instanceof AppCompatRadioButton){
                AppCompatRadioButton rb = (AppCompatRadioButton) viewRef.get();
                // resolveThemeAttr hands back one shared TypedValue, so .data is copied out before
                // the second lookup overwrites it.
                final int checkedTintColor = ThemeUtils.resolveThemeAttr(theme, R.attr.radiobutton_activated_color).data;
                final int normalTintColor = ThemeUtils.resolveThemeAttr(theme, R.attr.radiobutton_normal_color).data;
                // The first matching state set wins and the empty set matches anything, so it must
                // stay last: a checked button gets checkedTintColor, any other button gets
                // normalTintColor.
                rb.setSupportButtonTintList(new ColorStateList(
                        new int[][]{
                                new int[]{android.R.attr.state_checked},
                                new int[]{}
                        },
                        new int[]{
                                checkedTintColor,
                                normalTintColor
                        }
                ));
            }
        }
    }
}
