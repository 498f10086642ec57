/*
 * Maps a star rating to a label. The exact values 0 to 5 each pick a fixed string, with 2
 * returning "" directly. Any other value, such as 2.5 or -1, falls through to "".
 * ratingTextFromInt casts to float and uses the same checks.
 */
package net.evretro.pandapaint.utils;

import net.evretro.pandapaint.StringDecoder;

public class RatingText {

    public static String ratingText(float ratingVal) {
        if (ratingVal == 0) {
            return StringDecoder.decode("");
        } else if (ratingVal == 1) {
            return StringDecoder.decode("");
        } else if (ratingVal == 2) {
            return "";
        } else if (ratingVal == 3) {
            return StringDecoder.decode("");
        } else if (ratingVal == 4) {
            return StringDecoder.decode("");
        } else if (ratingVal == 5) {
            return StringDecoder.decode("");
        }

        return "";
    }

    public static String ratingTextFromInt(int ratingVal) {
        return ratingText((float) ratingVal);
    }
}
