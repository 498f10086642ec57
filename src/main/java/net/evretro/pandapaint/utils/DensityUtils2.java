/*
 * Converts dp and sp to whole pixels using the system display metrics, builds corner-radius
 * arrays, and reads the screen size from a context's metrics.
 */
package net.evretro.pandapaint.utils;

import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.util.TypedValue;

/**
 * dp/sp 与像素换算、屏幕尺寸
 */
public class DensityUtils2 {

    public static int dpToPx(float dp) {
        // Adding 0.5 before the int cast rounds to nearest; 10 dp at density 2.75 is 27.5, plus
        // 0.5 gives 28.
        return (int) (dp * Resources.getSystem().getDisplayMetrics().density + 0.5f);
    }

    public static int dp2px(float dp) {
        return dpToPx(dp);
    }

    public static int dp(float dp) {
        return dpToPx(dp);
    }

    public static int sp(float sp) {
        return (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp,
                Resources.getSystem().getDisplayMetrics()) + 0.5f);
    }

    /**
     * 四角同为 dp 半径的圆角数组（GradientDrawable.setCornerRadii 用）
     */
    public static float[] dpRadii(float dp) {
        // The radius is rounded to whole pixels first, then repeated as the x and y radius of all
        // four corners.
        float r = dpToPx(dp);
        return new float[]{r, r, r, r, r, r, r, r};
    }

    public static int getScreenWidth(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return dm.widthPixels;
    }

    public static int getScreenHeight(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return dm.heightPixels;
    }
}
