/*
 * Static helpers for theme attribute lookup and for building tinted or colored drawables, used by
 * the view setters.
 */
package net.evretro.pandapaint.theme;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.util.TypedValue;
import android.widget.ImageView;

import androidx.core.graphics.drawable.DrawableCompat;

import net.evretro.pandapaint.R;
import net.evretro.pandapaint.utils.AndroidUtils;

public class ThemeUtils {

    /**
     * One TypedValue is reused by every resolve call: each call overwrites it and returns the same
     * object, so callers copy .data before the next lookup.
     */
    private static TypedValue sharedValue = new TypedValue();

    /**
     * colors[i] belongs to states[i]; the varargs are copied into a jagged array for
     * ColorStateList.
     */
    public static ColorStateList createColorStateList(int[] colors, int[]... states) {
        int[][] stateArray = new int[states.length][];
        for (int i = 0; i < states.length; i++) {
            stateArray[i] = states[i];
        }
        return new ColorStateList(stateArray, colors);
    }

    public static TypedValue resolveAttrFromContext(Context context, int attr) {
        Resources.Theme theme = context.getTheme();
        return resolveThemeAttr(theme, attr);
    }

    public static Drawable createTintedDrawable(Context context, int resId, int color) {
        // mutate gives this drawable its own state, so tinting it does not recolor other drawables
        // loaded from the same resource.
        Drawable drawable = context.getResources().getDrawable(resId).mutate();
        drawable = DrawableCompat.wrap(drawable);
        DrawableCompat.setTint(drawable, color);
        return drawable;
    }

    public static Drawable createRoundRectDrawable(Context c) {

        float r = AndroidUtils.dpToPx(8.0F);
        // The eight values are the x and y radii of the four corners, all equal to r (8 dp
        // converted to pixels).
        float[] outerRadii = new float[]{r, r, r, r, r, r, r, r};
        // RoundRectShape treats this as an inner rectangle inset 100 pixels from each edge; with
        // null inner radii its corners are square, and only the band outside it is filled.
        RectF inset = new RectF(100, 100, 100, 100);

        //RoundRectangle
        RoundRectShape rr = new RoundRectShape(outerRadii, inset, null);
        //RoundRectangle Linked ShapeDrawable
        ShapeDrawable roundRect = new ShapeDrawable(rr);
        roundRect.getPaint().setColor(resolveAttrFromContext(c, R.attr.colorAccent).data);
        roundRect.getPaint().setAntiAlias(true);
        roundRect.getPaint().setStyle(Paint.Style.FILL);

        return roundRect;
    }

    public static TypedValue resolveThemeAttr(Resources.Theme theme, int attrId) {
        // Passing true resolves references, so an attribute that points at a color resource yields
        // the final value in data.
        theme.resolveAttribute(attrId, sharedValue, true);
        return sharedValue;
    }

    public static void tintImageView(ImageView imageView, int color) {
        Drawable drawable = imageView.getDrawable();
        if (drawable != null) {
            drawable = DrawableCompat.wrap(drawable.mutate());
            DrawableCompat.setTint(drawable, color);
            imageView.setImageDrawable(drawable);
        }
    }
}
