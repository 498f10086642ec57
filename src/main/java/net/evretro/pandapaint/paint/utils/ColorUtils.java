package net.evretro.pandapaint.paint.utils;

/**
 * Splits packed ARGB colours into the channel forms the GL programs and the layer writers take.
 */
public class ColorUtils {

    /** r, g, b, a in 0..1. */
    public static float[] toFloatArray(int color) {
        return splitChannels(color, 1.0f);
    }

    /** r, g, b, a, each scaled from 0..255 to 0..max. */
    public static float[] splitChannels(int color, float max) {
        return new float[]{
                ((color >> 16) & 0xff) * max / 255.0f,
                ((color >> 8) & 0xff) * max / 255.0f,
                (color & 0xff) * max / 255.0f,
                ((color >>> 24) & 0xff) * max / 255.0f};
    }

    /** r, g, b, a bytes, the order of RGBA pixel data. */
    public static byte[] toBytes(int color) {
        return new byte[]{
                (byte) (color >> 16),
                (byte) (color >> 8),
                (byte) color,
                (byte) (color >>> 24)};
    }

    /** True when no channel of the two colours differs by more than 8 of 255. */
    public static boolean isSimilarColor(int color1, int color2) {
        for (int shift = 0; shift < 32; shift += 8) {
            if (Math.abs(((color1 >> shift) & 0xff) - ((color2 >> shift) & 0xff)) > 8) {
                return false;
            }
        }
        return true;
    }
}
