/*
 * Returns counts up to 9999 as plain digits. Larger counts are divided by 10000, rounded down to
 * at most one decimal, and followed by a suffix.
 */
package net.evretro.pandapaint.utils;

import java.math.RoundingMode;
import java.text.DecimalFormat;

import net.evretro.pandapaint.StringDecoder;

public class NumberFormatUtils {
    
    public static String formatCount(int count) {
        if (count <= 9999) {
            return String.valueOf(count);
        }
        DecimalFormat decimalFormat = new DecimalFormat(StringDecoder.decode("QE9e"));
        decimalFormat.setMaximumFractionDigits(1);
        decimalFormat.setGroupingSize(0);
        decimalFormat.setRoundingMode(RoundingMode.FLOOR);
        // Example: 12345 becomes 1.2345f, then 1.2 after FLOOR, then the suffix. The division is
        // done in float, so very large counts can lose precision before formatting.
        return decimalFormat.format(count * 1f / 10000) + StringDecoder.decode("lNnp");
    }

}
