/*
 * Turns millisecond timestamps into display strings, turns pattern-formatted text back into
 * milliseconds, and re-renders date strings by parsing and then formatting them with the same
 * pattern. Every method builds its own SimpleDateFormat, so no formatter instance is shared
 * between calls or threads. Most fixed patterns come from StringDecoder and are combined with the
 * default locale.
 */
package net.evretro.pandapaint.utils;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import net.evretro.pandapaint.StringDecoder;
import net.evretro.pandapaint.R;

public class DateTimeUtils {
    /**
     * Converts a timestamp to a formatted date string
     * @param timeStamp milliseconds timestamp
     * @return formatted date string
     */
    public static String formatDate(long timeStamp) {
        SimpleDateFormat sdf = new SimpleDateFormat(
                StringDecoder.decode(""), Locale.getDefault());
        return sdf.format(timeStamp);
    }


    /**
     *
     * @param time milliseconds timestamp
     * @return 小时分钟
     */
    public static String formatDurationHm(long time) {
        String timeFormat = ResourceHelper.getString(R.string.hh_mm);
        // Integer division drops the leftover seconds and milliseconds, so 3,725,000 ms becomes 62
        // minutes, which is 1 hour and 2 minutes; negative input gives negative parts.
        int time2 =(int) (time / 1000 / 60);//分钟数
        int hours = time2 / 60;//小时数
        int min = time2 % 60;//分钟数
        String hours_s;
        String min_s;
        // Only values below ten get the decoded prefix. Larger hour counts such as 125 are printed
        // as they are, so the hour field simply grows wider.
        if (hours < 10) {
            hours_s =StringDecoder.decode("") + hours;
        } else {
            hours_s = hours + "";
        }
        if (min < 10) {
            min_s = StringDecoder.decode("") + min;
        } else {
            min_s = min + "";
        }
        // The resource string gives the layout and must take two string arguments, hours first and
        // minutes second.
        return String.format(timeFormat, hours_s, min_s);
    }

    /**
     * Converts a timestamp to a formatted time string
     * @param timeStamp milliseconds timestamp
     * @return formatted time string
     */
    public static String formatTime(long timeStamp) {
        SimpleDateFormat sdf = new SimpleDateFormat(
                StringDecoder.decode(""), Locale.getDefault());
        return sdf.format(timeStamp);
    }

    /**
     * 按固定格式重新格式化日期字符串
     * @param date
     * @return
     */
    public static String normalizeDate(String date) {
        return reformatDate(date, StringDecoder.decode(""));
    }

    /**
     * 将日期（时间）字符串格式化
     *
     * @param dateString 时间或日期字符串
     * @param format     日期（时间）格式
     * @return 格式化后的时间或日期
     */
    public static String reformatDate(String dateString, String format) {
        // This is the only formatter here built without an explicit Locale, so it uses the JVM's
        // default format locale. An invalid pattern throws here, before the try block.
        DateFormat inputFormat = new SimpleDateFormat(format);
        try {
            // Parsing is lenient by default, so the round trip can normalise out-of-range fields;
            // for example, month 13 rolls into January of the next year.
            Date parsedDate = inputFormat.parse(dateString);
            return formatDateWithPattern(parsedDate, format);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return dateString;
    }

    public static String formatDateWithPattern(Date date, String format) {
        // A null or empty pattern falls back to a decoded default, so callers can pass either to
        // get the standard form.
        if (format == null || format.isEmpty()) {
            format = StringDecoder.decode("");
        }
        SimpleDateFormat formatter = new SimpleDateFormat(format, Locale.getDefault());
        return formatter.format(date);
    }

    public static String formatDateTime(long timestamp) {
        SimpleDateFormat sdf =
                new SimpleDateFormat(StringDecoder.decode(""), Locale.getDefault());
        return sdf.format(timestamp);
    }

    public static long parseTimeMillis(String timeString, String toParsePattern) {
        SimpleDateFormat sdf = new SimpleDateFormat(toParsePattern, Locale.getDefault());
        try {
            // The result is 0 when parsing fails, which is the same value the epoch instant itself
            // would give. Only ParseException is caught.
            Date date = sdf.parse(timeString);
            if (date != null) {
                return date.getTime();
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return 0;
    }

    public static String formatDateOnly(long timestamp) {
        SimpleDateFormat sdf =
                new SimpleDateFormat(StringDecoder.decode(""), Locale.getDefault());
        return sdf.format(timestamp);
    }

    public static String formatMillisWithPattern(long timestamp, String datePattern) {
        // The pattern comes from the caller; an invalid one makes the constructor throw
        // IllegalArgumentException, and nothing here catches it.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(datePattern, Locale.getDefault());
        return simpleDateFormat.format(timestamp);
    }
}
