/*
 * Callback that runs after all view setters, once ThemeApplier has switched the activity's theme.
 */
package net.evretro.pandapaint.theme;

import android.content.res.Resources;

public interface ThemeChangeListener {
    void onUiModeChange(Resources.Theme theme, int themeResId);
}
