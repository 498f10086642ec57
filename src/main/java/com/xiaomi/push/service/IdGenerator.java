/*
 * Ids are a random 4-character prefix, chosen on first use, plus a counter from 0: prefix P gives
 * P0, P1, P2.
 */
package com.xiaomi.push.service;

import android.text.TextUtils;

import com.xiaomi.push.StringUtils;

public class IdGenerator {
    private static String prefix = "";
    private static long counter = 0;

    public static String nextId() {
        if (TextUtils.isEmpty(prefix))
            prefix = StringUtils.randomString(4);
        return prefix + counter++;
    }
}
