package net.evretro.pandapaint.theme;

import android.content.res.Resources;
import android.view.View;

import java.lang.ref.WeakReference;

/**
 * Base of the theme setters: holds the view weakly and the theme attribute(s) that colour it.
 * ThemeApplier re-runs applyTheme on every setter when the theme changes.
 */
public abstract class ViewSetter {

    /**
     * Which compound drawable a StateDrawableSetter replaces on a TextView; NONE sets the background.
     */
    public enum CompoundDrawableDir {
        NONE, LEFT, TOP, RIGHT, BOTTOM
    }

    protected WeakReference<View> viewRef;
    protected int themeAttr;
    protected int tintAttrId;
    protected int[] attrs;
    protected int[][] stateSets;
    protected int[] drawableIds;
    protected CompoundDrawableDir compoundDir = CompoundDrawableDir.NONE;

    public ViewSetter(View view, int themeAttr) {
        this.viewRef = new WeakReference<>(view);
        this.themeAttr = themeAttr;
        this.tintAttrId = themeAttr;
    }

    public ViewSetter(View view, int[] attrs, int[][] stateSets, int[] drawableIds) {
        this.viewRef = new WeakReference<>(view);
        this.attrs = attrs;
        this.stateSets = stateSets;
        this.drawableIds = drawableIds;
    }

    /**
     * Reads the colour the theme gives the attribute.
     */
    protected int resolveColor(Resources.Theme theme, int attr) {
        return ThemeUtils.resolveThemeAttr(theme, attr).data;
    }

    public abstract void applyTheme(Resources.Theme theme, int themeResId);
}
