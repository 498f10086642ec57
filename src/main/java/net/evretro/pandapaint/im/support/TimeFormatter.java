/*
 * Turns timestamps given in seconds into display text by comparing them with the current time and
 * picking a format for each range: future, today, yesterday, this year or older. Both methods
 * share the same boundary steps, moving one Calendar from today's midnight back to yesterday's
 * midnight and then to 1 January. The compact form shows only the localized yesterday label for
 * yesterday and uses 23:59 today as its future cutoff. Date patterns are built from the localized
 * year, month and day strings.
 */
package net.evretro.pandapaint.im.support;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import net.evretro.pandapaint.R;
import net.evretro.pandapaint.StringDecoder;
import net.evretro.pandapaint.utils.ResourceHelper;

public class TimeFormatter {
    /**
     * 将秒级时间戳转换为显示用的时间文本
     *
     * @param timestamp 时间戳（秒）
     */
    public static String formatTimestamp(long timestamp) {
        // Zero is treated as no time and returns an empty string, so the epoch itself can never be
        // formatted.
        if (timestamp == 0) {
            return "";
        }

        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(timestamp * 1000);      //此处为秒，获取毫秒则无需乘以1000
        Date d = cal.getTime();

        Calendar now = Calendar.getInstance();

        String text;
        // A timestamp equal to or later than now counts as future.
        if (!now.after(cal)) {//未来的时间
            SimpleDateFormat fmt = new SimpleDateFormat(StringDecoder.decode("") + ResourceHelper.getString(R.string.time_year) + StringDecoder.decode("") + ResourceHelper.getString(R.string.time_month) + StringDecoder.decode("") + ResourceHelper.getString(R.string.time_day));
            text = fmt.format(d);
        } else {//过去的时间
            //当天零点
            now.set(Calendar.HOUR_OF_DAY, 0);
            now.set(Calendar.MINUTE, 0);
            now.set(Calendar.SECOND, 0);
            now.set(Calendar.MILLISECOND, 0);
            // The test is strictly after midnight, so a time at exactly 00:00 today falls to the
            // yesterday branch. For example, at 10:00 on the 5th, 08:00 on the 5th is today and
            // 23:00 on the 4th is yesterday.
            if (now.before(cal)) {//当天
                SimpleDateFormat fmt = new SimpleDateFormat(StringDecoder.decode(""));
                text = fmt.format(d);
            } else {
                now.add(Calendar.DAY_OF_MONTH, -1);
                if (now.before(cal)) {//昨天
                    SimpleDateFormat fmt = new SimpleDateFormat(StringDecoder.decode(""));
                    text = ResourceHelper.getString(R.string.time_yesterday) + " " + fmt.format(d);
                } else {
                    // now holds yesterday's midnight here, so this gives 1 January of yesterday's
                    // year. On 1 January that is the previous year, so the whole previous year
                    // uses the this-year format.
                    now.set(Calendar.DAY_OF_MONTH, 1);
                    now.set(Calendar.MONTH, Calendar.JANUARY);
                    if (now.before(cal)) {//今年
                        SimpleDateFormat fmt = new SimpleDateFormat(StringDecoder.decode("") + ResourceHelper.getString(R.string.time_month) + StringDecoder.decode("") + ResourceHelper.getString(R.string.time_day) + StringDecoder.decode(""));
                        text = fmt.format(d);
                    } else {//其它
                        SimpleDateFormat fmt = new SimpleDateFormat(StringDecoder.decode("") + ResourceHelper.getString(R.string.time_year) + StringDecoder.decode("") + ResourceHelper.getString(R.string.time_month) + StringDecoder.decode("") + ResourceHelper.getString(R.string.time_day) + StringDecoder.decode(""));
                        text = fmt.format(d);
                    }
                }
            }
        }

        return text;
    }

    /**
     * 将时间转换为简洁的显示
     *
     * @param timestamp 时间戳（秒）
     */
    public static String formatTimestampCompact(long timestamp) {
        if (timestamp == 0) {
            return "";
        }

        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(timestamp * 1000);      //此处为秒，获取毫秒则无需乘以1000
        Date d = cal.getTime();

        String text;
        Calendar now = Calendar.getInstance();
        // Seconds and milliseconds keep their current values, so the cutoff is 23:59 plus the
        // current second. Any time up to it is not future, even if it is later than now.
        now.set(Calendar.HOUR_OF_DAY, 23);
        now.set(Calendar.MINUTE, 59);
        // Unlike formatTimestamp, the test is strict, so a time equal to the cutoff is not future.
        if (now.before(cal)) {//未来的时间
            SimpleDateFormat fmt = new SimpleDateFormat(StringDecoder.decode("") + ResourceHelper.getString(R.string.time_year) + StringDecoder.decode("") + ResourceHelper.getString(R.string.time_month) + StringDecoder.decode("") + ResourceHelper.getString(R.string.time_day));
            text = fmt.format(d);
        } else { //过去的时间
            //当天零点
            now.set(Calendar.HOUR_OF_DAY, 0);
            now.set(Calendar.MINUTE, 0);
            now.set(Calendar.SECOND, 0);
            now.set(Calendar.MILLISECOND, 0);

            if (now.before(cal)) {//今天
                SimpleDateFormat fmt = new SimpleDateFormat(StringDecoder.decode(""));
                text = fmt.format(d);
            } else {
                now.add(Calendar.DAY_OF_MONTH, -1);
                if (now.before(cal)) {//昨天
                    // Only the label is shown, with no time of day, unlike formatTimestamp.
                    text = ResourceHelper.getString(R.string.time_yesterday);
                } else {
                    // This is the same 1 January boundary as in formatTimestamp, taken from
                    // yesterday's midnight, including the same effect on 1 January.
                    now.set(Calendar.DAY_OF_MONTH, 1);
                    now.set(Calendar.MONTH, Calendar.JANUARY);
                    if (now.before(cal)) {//今年
                        SimpleDateFormat fmt = new SimpleDateFormat(StringDecoder.decode("") + ResourceHelper.getString(R.string.time_month) + StringDecoder.decode("") + ResourceHelper.getString(R.string.time_day));
                        text = fmt.format(d);
                    } else {//其它
                        SimpleDateFormat fmt = new SimpleDateFormat(StringDecoder.decode("") + ResourceHelper.getString(R.string.time_year) + StringDecoder.decode("") + ResourceHelper.getString(R.string.time_month) + StringDecoder.decode("") + ResourceHelper.getString(R.string.time_day));
                        text = fmt.format(d);
                    }
                }
            }
        }
        return text;
    }
}
