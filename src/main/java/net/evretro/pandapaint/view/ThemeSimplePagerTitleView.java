/*
 * Tab title that reads its two colours from theme attributes and leaves the selected colour to the
 * indicator's callbacks. The one-argument constructor uses the context's theme, and the other
 * takes an explicit one.
 */
package net.evretro.pandapaint.view;

import android.content.Context;
import android.content.res.Resources;
import android.util.TypedValue;

import net.evretro.pandapaint.R;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.SimplePagerTitleView;

/**
 * Tab title whose normal and selected colours come from the theme (topbar_textColor_normal,
 * topbar_textColor_sel); initColors re-reads them after a theme change.
 */
public class ThemeSimplePagerTitleView extends SimplePagerTitleView {

    public ThemeSimplePagerTitleView(Context context) {
        this(context, context.getTheme());
    }

    public ThemeSimplePagerTitleView(Context context, Resources.Theme theme) {
        super(context);
        initColors(theme);
    }

    /**
     * A single TypedValue is reused for both lookups; an attribute the theme lacks leaves that
     * colour as it was before, so a re-read can change one colour and keep the other.
     */
    public void initColors(Resources.Theme theme) {
        TypedValue value = new TypedValue();
        if (theme.resolveAttribute(R.attr.topbar_textColor_normal, value, true)) {
            setNormalColor(value.data);
            // 立即以未选中颜色显示，选中状态由指示器回调切换
            setTextColor(value.data);
        }
        if (theme.resolveAttribute(R.attr.topbar_textColor_sel, value, true)) {
            setSelectedColor(value.data);
        }
    }
}
