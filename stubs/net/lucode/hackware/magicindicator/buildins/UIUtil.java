// Stands in for MagicIndicator (net.lucode.hackware.magicindicator, not served): tab titles with an indicator line over a ViewPager.
// UIUtil: dp to px.
package net.lucode.hackware.magicindicator.buildins;

import android.content.Context;

public class UIUtil {

    public static int dip2px(Context context, double dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5);
    }
}
