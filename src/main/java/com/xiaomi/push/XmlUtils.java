/*
 * Null-tolerant helpers for XML entity escaping and URI encoding.
 */
package com.xiaomi.push;

import android.net.Uri;

public class XmlUtils {
    public static String escape(String text) {
        if (text == null) {
            return null;
        }
        // "&" is replaced first, so the entities added after it are not escaped a second time.
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;").replace("'", "&apos;");
    }

    public static String unescape(String text) {
        if (text == null) {
            return null;
        }
        // "&amp;" is replaced last, so "&amp;lt;" becomes "&lt;" and not "<".
        return text.replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"").replace("&apos;", "'").replace("&amp;", "&");
    }

    public static String encode(String text) {
        return Uri.encode(text);
    }
}
