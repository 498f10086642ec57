package net.evretro.pandapaint.conceal;

/**
 * Assets are loaded through this class. The assets ship plain, so it hands them on unchanged.
 */
public class ConcealHelper {

    public static void init() {
    }

    public static byte[] decrypt(byte[] data) {
        return data;
    }

    public static byte[] restoreBytes(byte[] data) {
        return data;
    }
}
