// Stands in for MagicIndicator (net.lucode.hackware.magicindicator, not served): tab titles with an indicator line over a ViewPager.
// This class is its shortened UIUtil: dp to px.
package net.lucode.hackware.magicindicator.OooOO0O;

import android.content.Context;

public class OooO0O0_2 {

    public static int OooO00o(Context context, double dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5);
    }
}
