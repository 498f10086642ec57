/*
 * Chooses a next-frame scheduling call and a green-channel read by SDK level. From Jelly Bean on,
 * a runnable runs on the view's next animation frame; earlier, it is posted after a 16 ms delay.
 * Both green paths mask bits 8–15 and shift right by 8, so they give the same value.
 */
package net.evretro.pandapaint.view.compat;

import android.annotation.TargetApi;
import android.os.Build;
import android.view.View;

public class ViewCompatHelper {

    public static void postOnNextFrame(View view, Runnable runnable) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            postOnAnimation(view, runnable);
        } else {
            // 16 ms is about one frame at 60 Hz, standing in for the animation-frame callback that
            // these older levels lack.
            view.postDelayed(runnable, 16L);
        }
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private static void postOnAnimation(View view, Runnable runnable) {
        view.postOnAnimation(runnable);
    }

    public static int extractGreen(int color) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            return extractGreenApi11(color);
        }

        return extractGreenLegacy(color);
    }

    @TargetApi(Build.VERSION_CODES.ECLAIR)
    private static int extractGreenLegacy(int color) {
        // Example: 0xFF12AB34 & 0x00FF00 = 0xAB00, and shifting right by 8 gives 0xAB (171).
        return (color & 0x00FF00) >> 8;
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private static int extractGreenApi11(int color) {
        return (color & 0x00FF00) >> 8;
    }
}
