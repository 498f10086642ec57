/*
 * Formats a millisecond timestamp with a SimpleDateFormat pattern, and a count of seconds as
 * zero-padded minutes and seconds.
 */
package net.evretro.pandapaint.utils;

import java.text.SimpleDateFormat;

import net.evretro.pandapaint.StringDecoder;

public class DateUtils {

    public static String formatDate(long date) {
        String pattern = StringDecoder.decode("");
        // A new SimpleDateFormat is built on each call with the default locale and time zone, so
        // no instance is shared across threads.
        SimpleDateFormat dateFormat = new SimpleDateFormat(pattern);
        return dateFormat.format(date);
    }

    /**
     * Negative input returns a fixed string. Under 60 seconds, a fixed prefix stands in for the
     * minutes. Minutes below 10 and seconds below 10 each get a prefix before the digit. Example:
     * 605 gives minute 10 and second 5. Minutes are not capped, so 3600 gives 60.
     */
    public static String formatDuration(int seconds) {
        if (seconds < 0) {
            return StringDecoder.decode("");
        }
        StringBuilder sb = new StringBuilder();
        if (seconds < 60) {
            sb.append(StringDecoder.decode(""));
        } else {
            int minute = seconds / 60;
            if (minute < 10) {
                sb.append(StringDecoder.decode("")).append(minute);
            } else {
                sb.append(minute);
            }
        }
        sb.append(StringDecoder.decode(""));
        int second = seconds % 60;
        if (second < 10) {
            sb.append(StringDecoder.decode("")).append(second);
        } else {
            sb.append(second);
        }
        return sb.toString();
    }
}
