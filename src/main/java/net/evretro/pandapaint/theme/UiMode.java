package net.evretro.pandapaint.theme;

/**
 * The app's skins. The ordinal is what PrefsHelper stores and what BaseActivity.getThemeIdByUiMode
 * maps to a theme style, so new skins go at the end.
 */
public enum UiMode {
    DEFAULT,
    NIGHT,
    DANQING,
    QIUHAO,
    PINK,
    BLUE,
    GREEN,
    DAY,
    LIGHT,
    DARK,
    ROSE,
    PINK_DARK
}
