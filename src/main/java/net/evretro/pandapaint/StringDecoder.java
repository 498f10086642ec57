/*
 * Holds one shared OooO00o_2 instance; decode passes each input string, together with a fixed key,
 * to its OooO00o method.
 */
package net.evretro.pandapaint;

import OooO0O0.OooO0O0.OooO00o.OooO00o.OooO0O0.OooO00o_2;

public final class StringDecoder {

    private static final OooO00o_2 decoder;

    static {
        decoder = new OooO00o_2();
    }

    public StringDecoder() {
    }

    public static String decode(String s) {
        return decoder.OooO00o(s, "pandapaintapp");
    }

}
