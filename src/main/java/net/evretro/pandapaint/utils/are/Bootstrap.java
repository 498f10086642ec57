/*
 * Holds two public static counters, and its static initializer makes three decode calls on first
 * use of the class, then sets readyCount to zero.
 */
package net.evretro.pandapaint.utils.are;

import net.evretro.pandapaint.StringDecoder;

public class Bootstrap {
    public static int pendingCount;
    public static int readyCount;

    static {
        StringDecoder.decode("");
        StringDecoder.decode("");
        StringDecoder.decode("");
        readyCount = 0;
    }
}
