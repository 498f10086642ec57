// Stands in for RxTools' time helper (com.vondear.rxtools, not served; the callers use its shortened name): a date
// string "yyyy-MM-dd HH:mm:ss" to milliseconds (-1 when it doesn't parse).
package com.vondear.rxtools;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

public class Oooo000 {

    public static long OooO0OO(String time) {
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
