/*
 * Maps numeric resource ids to a path built from one of three decoded prefixes plus a fixed
 * decoded segment. It also keeps a table of decoded strings for ids 1001 to 1024 and 2001 to 2024.
 * All of these values are built when the class loads, and buildPath does not read the table.
 */
package net.evretro.pandapaint.session.store;

import android.util.SparseArray;

import java.io.File;

import net.evretro.pandapaint.StringDecoder;

public class ResourcePathResolver {

    public static boolean enabled=false;

    public static String[] prefixes = {
            StringDecoder.decode(""),
            StringDecoder.decode(""),
            StringDecoder.decode(""),
    };
    /**
     * Keyed by id; by buildPath's index rule, ids 1001 to 1024 fall on prefix 1 and ids 2001 to
     * 2024 fall on prefix 2.
     */
    public static SparseArray<String> messages = new SparseArray<>();
    static {
        messages.put(1001, StringDecoder.decode(""));
        messages.put(1002, StringDecoder.decode(""));
        messages.put(1003, StringDecoder.decode(""));
        messages.put(1004, StringDecoder.decode(""));
        messages.put(1005, StringDecoder.decode(""));
        messages.put(1006, StringDecoder.decode(""));
        messages.put(1007, StringDecoder.decode(""));
        messages.put(1008, StringDecoder.decode(""));
        messages.put(1009, StringDecoder.decode(""));
        messages.put(1010, StringDecoder.decode(""));
        messages.put(1011, StringDecoder.decode(""));
        messages.put(1012, StringDecoder.decode(""));
        messages.put(1013, StringDecoder.decode(""));
        messages.put(1014, StringDecoder.decode(""));
        messages.put(1015, StringDecoder.decode(""));
        messages.put(1016, StringDecoder.decode(""));
        messages.put(1017, StringDecoder.decode(""));
        messages.put(1018, StringDecoder.decode(""));
        messages.put(1019, StringDecoder.decode(""));
        messages.put(1020, StringDecoder.decode(""));
        messages.put(1021, StringDecoder.decode(""));
        messages.put(1022, StringDecoder.decode(""));
        messages.put(1023, StringDecoder.decode(""));
        messages.put(1024, StringDecoder.decode(""));

        messages.put(2001, StringDecoder.decode(""));
        messages.put(2002, StringDecoder.decode(""));
        messages.put(2003, StringDecoder.decode(""));
        messages.put(2004, StringDecoder.decode(""));
        messages.put(2005, StringDecoder.decode(""));
        messages.put(2006, StringDecoder.decode(""));
        messages.put(2007, StringDecoder.decode(""));
        messages.put(2008, StringDecoder.decode(""));
        messages.put(2009, StringDecoder.decode(""));
        messages.put(2010, StringDecoder.decode(""));
        messages.put(2011, StringDecoder.decode(""));
        messages.put(2012, StringDecoder.decode(""));
        messages.put(2013, StringDecoder.decode(""));
        messages.put(2014, StringDecoder.decode(""));
        messages.put(2015, StringDecoder.decode(""));
        messages.put(2016, StringDecoder.decode(""));
        messages.put(2017, StringDecoder.decode(""));
        messages.put(2018, StringDecoder.decode(""));
        messages.put(2019, StringDecoder.decode(""));
        messages.put(2020, StringDecoder.decode(""));
        messages.put(2021, StringDecoder.decode(""));
        messages.put(2022, StringDecoder.decode(""));
        messages.put(2023, StringDecoder.decode(""));
        messages.put(2024, StringDecoder.decode(""));
    }

    /**
     * The prefix index is (resId minus one) divided by 1000. For example, 1000 gives 999/1000 = 0,
     * 2000 gives 1, 2024 gives 2023/1000 = 2, and 3001 gives 3, which is past the three prefixes,
     * so an empty string is returned. resId must be above -999, since -999 gives -1000/1000 = -1
     * and the array lookup would throw.
     */
    public static String buildPath(int resId) {
        // The segment is the same for every id, so the result is always the chosen prefix, then
        // the platform's file separator, then this segment.
        String segment = File.separator + StringDecoder.decode("");
        int pos = (resId - 1) / 1000;
        if (pos >= prefixes.length) {
            return "";
        }
        String prefix = prefixes[pos];
        return prefix + segment;
    }
}
