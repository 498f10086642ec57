// Stands in for JPTabBar's DensityUtils (com.jpeng.jptabbar, not served): dp to px.
package com.jpeng.jptabbar;

import android.content.Context;

public class DensityUtils {

    public static int dp2px(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
