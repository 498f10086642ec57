// Stands in for RxTools' RxTimeTool (com.vondear.rxtools, not served): a date string "yyyy-MM-dd HH:mm:ss" to
// milliseconds (-1 when it doesn't parse).
package com.vondear.rxtools;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

public class RxTimeTool {

    public static long string2Milliseconds(String time) {
        if (time == null) {
            return -1;
        }
        try {
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).parse(time).getTime();
        } catch (ParseException e) {
            e.printStackTrace();
            return -1;
        }
    }
}
