/*
 * Reads a 32-bit int stored least-significant byte first, starting at the given offset of a byte
 * array.
 */
package net.evretro.pandapaint.utils;

/**
 * 字节数组读写
 */
public class ByteUtils {

    /**
     * 从 offset 读取小端序 int
     */
    public static int readIntLE(byte[] buf, int offset) {
        return (buf[offset] & 0xFF)
                | (buf[offset + 1] & 0xFF) << 8
                | (buf[offset + 2] & 0xFF) << 16
                | (buf[offset + 3] & 0xFF) << 24;
    }
}
