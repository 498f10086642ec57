/*
 * Static factory for drawables and color lists styled from the current theme. Most methods resolve
 * an attribute such as colorAccent through ThemeUtils.resolveAttrFromContext, then build
 * GradientDrawable shapes, tinted icons via ThemeUtils.createTintedDrawable, or StateListDrawable
 * and ColorStateList selectors around them. Nothing is cached and no state is shared, so each
 * result reflects the context's theme at call time. Selectors are filled in order because the
 * first matching state set wins, which is why every empty catch-all set added here comes last.
 * createTintedIcon routes its tinting through applyTint.
 */
package net.evretro.pandapaint.theme;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.LevelListDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.util.TypedValue;
import android.view.Gravity;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;

import com.jpeng.jptabbar.DensityUtils;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import net.evretro.pandapaint.R;
import net.evretro.pandapaint.StringDecoder;
import net.evretro.pandapaint.utils.DensityUtils2;

public class ThemeDrawables {

    /**
     * Radii go to setCornerRadii, which reads them as x/y pairs per corner starting top-left and
     * going clockwise, so the array needs eight values; a zero stroke width draws no border.
     */
    public static Drawable createRoundedDrawable(float[] radius, int color) {
        return createRoundedStrokeDrawable(radius, color, 0, 0);
    }

    /**
     * Both states use the same colorAccent tint, so only the icon art changes: the unchecked icon
     * when the view is not selected and the checked one when it is.
     */
    public static StateListDrawable createCheckableIcon(Context context) {
        StateListDrawable stateListDrawable = new StateListDrawable();
        stateListDrawable.addState(
                new int[]{-android.R.attr.state_selected},
                ThemeUtils.createTintedDrawable(
                        context,
                        R.drawable.icon_unchecked,
                        ThemeUtils.resolveAttrFromContext(context, R.attr.colorAccent).data));
        stateListDrawable.addState(
                new int[]{android.R.attr.state_selected},
                ThemeUtils.createTintedDrawable(
                        context,
                        R.drawable.icon_checked_pressed,
                        ThemeUtils.resolveAttrFromContext(context, R.attr.colorAccent).data));
        return stateListDrawable;
    }

    /**
     * Pressed and selected both tint the icon with colorAccent, and any other state falls through
     * to the time_text_color tint; each entry gets its own drawable from a separate
     * createTintedDrawable call.
     */
    public static StateListDrawable createTintedStateDrawable(Context context, int icon) {
        StateListDrawable stateListDrawable = new StateListDrawable();
        stateListDrawable.addState(
                new int[]{android.R.attr.state_pressed},
                ThemeUtils.createTintedDrawable(context, icon, ThemeUtils.resolveAttrFromContext(context, R.attr.colorAccent).data)
        );
        stateListDrawable.addState(
                new int[]{android.R.attr.state_selected},
                ThemeUtils.createTintedDrawable(context, icon, ThemeUtils.resolveAttrFromContext(context, R.attr.colorAccent).data)
        );
        // The empty set matches every state, so it must stay last or it would shadow the pressed
        // and selected entries.
        stateListDrawable.addState(
                new int[]{},
                ThemeUtils.createTintedDrawable(context, icon, ThemeUtils.resolveAttrFromContext(context, R.attr.time_text_color).data)
        );
        return stateListDrawable;
    }

    /**
     * radius is taken in dp and converted with DensityUtils.dp2px before use; both entries get the
     * same color and radius, so the shape looks the same pressed or not.
     */
    public static StateListDrawable createRoundedStateDrawable(Context context, int radius, int color) {
        StateListDrawable stateListDrawable = new StateListDrawable();

        int radiusDp = DensityUtils.dp2px(context, radius);

        GradientDrawable normalDrawable = new GradientDrawable();
        normalDrawable.setShape(GradientDrawable.RECTANGLE);
        normalDrawable.setColor(color);
        normalDrawable.setCornerRadius(radiusDp);
        stateListDrawable.addState(new int[]{android.R.attr.state_pressed}, normalDrawable);

        GradientDrawable pressedDrawable = new GradientDrawable();
        pressedDrawable.setShape(GradientDrawable.RECTANGLE);
        pressedDrawable.setColor(color);
        pressedDrawable.setCornerRadius(radiusDp);
        stateListDrawable.addState(new int[]{}, pressedDrawable);

        return stateListDrawable;
    }

    /**
     * Shortcut for createAccentButtonState with square corners.
     */
    public static StateListDrawable createAccentStateDrawable(Context context) {
        return createAccentButtonState(context, 0);
    }

    /**
     * Builds a sharp-cornered rectangle whose colors blend linearly along the orientation; for
     * example, TOP_BOTTOM runs from colors[0] at the top to the last color at the bottom.
     */
    public static Drawable createGradientDrawable(int[] colors, GradientDrawable.Orientation orientation) {
        GradientDrawable mGradientDrawable = new GradientDrawable();
        mGradientDrawable.setShape(GradientDrawable.RECTANGLE);
        mGradientDrawable.setCornerRadius(0);
        mGradientDrawable.setColors(colors);
        mGradientDrawable.setGradientType(GradientDrawable.LINEAR_GRADIENT);
        mGradientDrawable.setOrientation(orientation);

        return mGradientDrawable;
    }

    /**
     * Every state is filled with colorAccent, and radius is used as raw pixels, unlike the width.
     * Entries are checked in the order added: pressed, then not enabled, then not pressed, then
     * the catch-all.
     */
    public static StateListDrawable createAccentButtonState(Context context, int radius) {
        StateListDrawable drawable = new StateListDrawable();
        // The converted width is used as both intrinsic width and height, so each shape reports a
        // square size to layouts that wrap their content.
        int width = DensityUtils.dp2px(context, 44);

        GradientDrawable pressStateDrawable = new GradientDrawable();
        pressStateDrawable.setColor(ThemeUtils.resolveAttrFromContext(context, R.attr.colorAccent).data);
        pressStateDrawable.setCornerRadius(radius);
        pressStateDrawable.setSize(width, width);
        drawable.addState(new int[]{android.R.attr.state_pressed}, pressStateDrawable);

        GradientDrawable disableDrawable = new GradientDrawable();
        disableDrawable.setColor(ThemeUtils.resolveAttrFromContext(context, R.attr.colorAccent).data);
        disableDrawable.setCornerRadius(radius);
        disableDrawable.setSize(width, width);
        drawable.addState(new int[]{-android.R.attr.state_enabled}, disableDrawable);

        GradientDrawable selectedStateDrawable = new GradientDrawable();
        selectedStateDrawable.setColor(ThemeUtils.resolveAttrFromContext(context, R.attr.colorAccent).data);
        selectedStateDrawable.setCornerRadius(radius);
        selectedStateDrawable.setSize(width, width);
        drawable.addState(new int[]{-android.R.attr.state_pressed}, selectedStateDrawable);

        GradientDrawable defaultDrawable = new GradientDrawable();
        defaultDrawable.setColor(ThemeUtils.resolveAttrFromContext(context, R.attr.colorAccent).data);
        defaultDrawable.setCornerRadius(radius);
        defaultDrawable.setSize(width, width);
        drawable.addState(new int[]{}, defaultDrawable);
        return drawable;
    }

    /**
     * radius is in pixels and passed on unchanged; delegating with a zero stroke leaves only the
     * fill.
     */
    public static Drawable createSolidRoundedDrawable(int radius, int color) {
        return createSolidStrokeDrawable(radius, color, 0, 0);
    }

    /**
     * radius and strokeSize are both in pixels; a strokeSize of 0 draws no border.
     */
    public static Drawable createSolidStrokeDrawable(int radius, int color, int strokeSize, int strokeColor) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.RECTANGLE);
        drawable.setColor(color);
        drawable.setCornerRadius(radius);
        drawable.setStroke(strokeSize, strokeColor);
        return drawable;
    }

    public static Drawable createRoundedStrokeDrawable(float[] radius, int color, int strokeSize, int strokeColor) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.RECTANGLE);
        drawable.setColor(color);

        drawable.setCornerRadii(radius);
        drawable.setStroke(strokeSize, strokeColor);
        return drawable;
    }

    /**
     * Entries are added secondary first, so if both state sets match, the secondary icon wins; an
     * empty array as statePrimary makes the primary icon the fallback.
     */
    public static StateListDrawable createTwoStateDrawable(
            Context context, int iconSecondary, int iconPrimary,
            int tintSecondary, int tintPrimary,
            int[] stateSecondary, int[] statePrimary) {
        StateListDrawable drawable = new StateListDrawable();
        drawable.addState(stateSecondary,
                ThemeUtils.createTintedDrawable(
                        context,
                        iconSecondary,
                        tintSecondary
                )
        );
        drawable.addState(statePrimary,
                ThemeUtils.createTintedDrawable(
                        context,
                        iconPrimary,
                        tintPrimary
                )
        );
        return drawable;
    }

    /**
     * Returns the drawable to use from now on, which may be a wrapper rather than the argument, so
     * callers must keep the returned value.
     */
    public static Drawable applyTint(@NonNull Drawable drawable, @Nullable ColorStateList tint, @Nullable PorterDuff.Mode mode) {
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.M) {
            // On API 23 the drawable is wrapped through a reflectively looked-up helper
            Drawable mDrawable = null;
            try {
                Class<?> clazz = Class.forName(StringDecoder.decode(""));
                Method method = clazz.getMethod(StringDecoder.decode(""), Drawable.class);
                mDrawable = (Drawable) method.invoke(null, drawable);
            } catch (ClassNotFoundException | IllegalAccessException | InvocationTargetException | NoSuchMethodException e) {
                e.printStackTrace();
            }
            // Falls back to the unwrapped argument when the reflective lookup or call failed and
            // left mDrawable null.
            if (mDrawable != null) {
                drawable = mDrawable;
            }
        } else {
            // On every other API level DrawableCompat.wrap prepares the drawable for the
            // setTintMode and setTintList calls below.
            drawable = DrawableCompat.wrap(drawable);
        }
        // A null mode skips setTintMode, leaving the drawable's current tint mode in place.
        if (mode != null) {
            DrawableCompat.setTintMode(drawable, mode);
        }
        // The tint list is applied with no null check, so a null tint is passed straight to
        // DrawableCompat.
        DrawableCompat.setTintList(drawable, tint);
        return drawable;
    }

    /**
     * Enabled text uses item_text_color as is. Disabled text keeps the same RGB at 40 percent of
     * the alpha; for example, alpha 255 gives (int)(255 × 0.4) = 102.
     */
    public static ColorStateList createTextColorList(Context context) {
        TypedValue itemText = ThemeUtils.resolveAttrFromContext(context, R.attr.item_text_color);
        int[] colors = new int[]{
                itemText.data,
                Color.argb((int) (Color.alpha(itemText.data) * 0.4f), Color.red(itemText.data), Color.green(itemText.data),
                        Color.blue(itemText.data))};
        // The rows of states line up by index with colors: row 0 is enabled, row 1 is not enabled.
        int[][] states = new int[][]{new int[]{android.R.attr.state_enabled}, new int[]{-android.R.attr.state_enabled}};
        return new ColorStateList(states, colors);
    }


    /**
     * mutate() gives this drawable its own state, so tinting it does not tint other drawables
     * loaded from the same resource. The colors follow the 40 percent disabled-alpha rule of
     * createTextColorList, based on paint_icon_tink.
     */
    public static Drawable createTintedIcon(Context context, int icon) {
        Drawable drawable = ContextCompat.getDrawable(context, icon).mutate();
        TypedValue attrColor = ThemeUtils.resolveAttrFromContext(context, R.attr.paint_icon_tink);
        int[][] states = new int[][]{new int[]{android.R.attr.state_enabled}, new int[]{-android.R.attr.state_enabled}};
        int[] colors = new int[]{
                attrColor.data,
                Color.argb((int) (Color.alpha(attrColor.data) * 0.4f), Color.red(attrColor.data), Color.green(attrColor.data),
                        Color.blue(attrColor.data))};
        return applyTint(drawable, new ColorStateList(states, colors), null);
    }


    /**
     * Uses a 12 dp radius converted by DensityUtils2.dp2px, which takes no Context.
     */
    public static GradientDrawable createDefaultAccentCorner(Context context) {
        return createAccentCornerDrawable(context, DensityUtils2.dp2px(12f));
    }

    /**
     * radius is in pixels; the colorAccent fill is read at call time, so a later theme change
     * needs a new drawable.
     */
    public static GradientDrawable createAccentCornerDrawable(Context context, int radius) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(ThemeUtils.resolveAttrFromContext(context, R.attr.colorAccent).data);
        drawable.setShape(GradientDrawable.RECTANGLE);
        drawable.setCornerRadius(radius);
        return drawable;
    }

    /**
     * All three states draw a transparent fill with a 1 dp stroke, so the outline keeps the same
     * size in every state; only the selected state colors that stroke with colorAccent.
     */
    public static StateListDrawable createOutlineStateDrawable(Context context) {
        StateListDrawable drawable = new StateListDrawable();

        // The corner radius comes from SmartUtil.dp2px, while the stroke widths below come from
        // DensityUtils.dp2px.
        float radius = com.scwang.smart.refresh.layout.util.SmartUtil.dp2px(1.0f);
        GradientDrawable pressedDrawable = new GradientDrawable();
        pressedDrawable.setColor(context.getResources().getColor(R.color.transparent));
        pressedDrawable.setStroke(DensityUtils.dp2px(context, 1), context.getResources().getColor(R.color.transparent));
        pressedDrawable.setCornerRadius(radius);
        drawable.addState(new int[]{android.R.attr.state_pressed}, pressedDrawable);

        GradientDrawable selectedDrawable = new GradientDrawable();
        selectedDrawable.setColor(context.getResources().getColor(R.color.transparent));
        selectedDrawable.setStroke(DensityUtils.dp2px(context, 1), ThemeUtils.resolveAttrFromContext(context, R.attr.colorAccent).data);
        selectedDrawable.setCornerRadius(radius);
        drawable.addState(new int[]{android.R.attr.state_selected}, selectedDrawable);

        GradientDrawable defaultDrawable = new GradientDrawable();
        defaultDrawable.setColor(context.getResources().getColor(R.color.transparent));
        defaultDrawable.setStroke(DensityUtils.dp2px(context, 1), context.getResources().getColor(R.color.transparent));
        defaultDrawable.setCornerRadius(radius);
        drawable.addState(new int[]{}, defaultDrawable);

        return drawable;
    }

    /**
     * Pressed and default entries are identical colorAccent ovals, with the converted 48 dp width
     * set as both intrinsic width and height.
     */
    public static StateListDrawable createCircleButtonDrawable(Context context) {
        StateListDrawable drawable = new StateListDrawable();

        int width = DensityUtils.dp2px(context, 48);

        GradientDrawable pressedDrawable = new GradientDrawable();
        pressedDrawable.setShape(GradientDrawable.OVAL);
        pressedDrawable.setSize(width, width);
        pressedDrawable.setColor(ThemeUtils.resolveAttrFromContext(context, R.attr.colorAccent).data);
        pressedDrawable.setCornerRadius(width / 2);
        drawable.addState(new int[]{android.R.attr.state_pressed}, pressedDrawable);

        GradientDrawable defaultDrawable = new GradientDrawable();
        defaultDrawable.setShape(GradientDrawable.OVAL);
        defaultDrawable.setSize(width, width);
        defaultDrawable.setColor(ThemeUtils.resolveAttrFromContext(context, R.attr.colorAccent).data);
        defaultDrawable.setCornerRadius(width / 2);
        drawable.addState(new int[]{}, defaultDrawable);

        return drawable;
    }

    /**
     * Callers pick the icon with setLevel: 0 gives the accent-tinted follow icon, 1 the untinted
     * unfollow icon and 2 the untinted double_follow icon; any other level matches no entry.
     */
    public static LevelListDrawable createFollowLevelDrawable(Context context) {
        LevelListDrawable drawable = new LevelListDrawable();
        drawable.addLevel(0, 0, ThemeUtils.createTintedDrawable(context, R.drawable.follow,
                ThemeUtils.resolveAttrFromContext(context, R.attr.colorAccent).data));
        drawable.addLevel(1, 1, context.getResources().getDrawable(R.drawable.unfollow));
        drawable.addLevel(2, 2, context.getResources().getDrawable(R.drawable.double_follow));
        return drawable;
    }


    /**
     * showstroke is rounded to the nearest pixel by adding 0.5 before truncating, so 2.4 gives 2
     * and 2.5 gives 3; only strokes are set, so neither shape has a fill.
     */
    public static StateListDrawable createStrokeStateDrawable(float showstroke, int selectedColor, int unselectedColor) {
        StateListDrawable drawable = new StateListDrawable();

        GradientDrawable unselecteddrawable = new GradientDrawable();
        int mStrokeWidth = (int) (showstroke + 0.5f); //边的宽度
        unselecteddrawable.setStroke(mStrokeWidth, unselectedColor);

        GradientDrawable selecteddrawable = new GradientDrawable();
        selecteddrawable.setStroke(mStrokeWidth, selectedColor);

        drawable.addState(new int[]{android.R.attr.state_selected}, selecteddrawable);
        drawable.addState(new int[]{}, unselecteddrawable);
        return drawable;
    }

    /**
     * Selected shows a colorAccent stroke and not selected shows a transparent one; both use the
     * same width and radius, given in pixels.
     */
    public static StateListDrawable createSelectedStrokeDrawable(Context context, int showstroke, float radius) {
        StateListDrawable drawable = new StateListDrawable();

        GradientDrawable selecteddrawable = new GradientDrawable();
        selecteddrawable.setStroke(showstroke, ThemeUtils.resolveAttrFromContext(context, R.attr.colorAccent).data);
        selecteddrawable.setCornerRadius(radius);
        drawable.addState(new int[]{android.R.attr.state_selected}, selecteddrawable);

        GradientDrawable unselecteddrawable = new GradientDrawable();
        unselecteddrawable.setStroke(showstroke, context.getResources().getColor(R.color.transparent));
        unselecteddrawable.setCornerRadius(radius);
        drawable.addState(new int[]{-android.R.attr.state_selected}, unselecteddrawable);
        return drawable;
    }

    /**
     * The cast throws ClassCastException if the resource is not a LayerDrawable; the
     * android.R.id.progress layer is then replaced with an accent fill.
     */
    public static LayerDrawable createSeekBarProgressDrawable(Context context) {
        LayerDrawable drawable = (LayerDrawable) context.getResources().getDrawable(R.drawable.style_video_player_video_bottom_seekbar);
        GradientDrawable bakColor = new GradientDrawable();
        bakColor.setShape(GradientDrawable.RECTANGLE);
        bakColor.setColor(ThemeUtils.resolveAttrFromContext(context, R.attr.colorAccent).data);
        // ClipDrawable shows its fill from the start edge in proportion to its level, 0 to 10000,
        // which the seek bar sets from its progress, so the accent bar grows with it.
        ClipDrawable clipDrawable = new ClipDrawable(bakColor, Gravity.START, ClipDrawable.HORIZONTAL);
        drawable.setDrawableByLayerId(android.R.id.progress, clipDrawable);
        return drawable;
    }


    /**
     * Selected text gets colorAccent; every other state matches the empty row and gets
     * normal_text_color.
     */
    public static ColorStateList createTextColorSelector(Context context) {
        int[] colors = new int[]{
                ThemeUtils.resolveAttrFromContext(context, R.attr.colorAccent).data,
                ThemeUtils.resolveAttrFromContext(context, R.attr.normal_text_color).data};
        int[][] states = new int[][]{new int[]{android.R.attr.state_selected}, new int[]{}};
        return new ColorStateList(states, colors);
    }

}
