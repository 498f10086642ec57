/*
 * Blurs a bitmap with two rounds of separable box averaging. stackBlur copies the pixels into an
 * int array, blurLine averages rows into a scratch array and then columns back, and the result is
 * written into the bitmap it returns.
 */
package net.evretro.pandapaint.utils;

import android.graphics.Bitmap;

/**
 * 位图模糊：水平、垂直各做一遍滑动窗口平均，重复两次（近似高斯）
 */
public class FastBlur {

    /**
     * @param canReuseInBitmap true 时直接在 sentBitmap 上模糊，否则先复制
     */
    public static Bitmap stackBlur(Bitmap sentBitmap, int radius, boolean canReuseInBitmap) {
        Bitmap bitmap;
        // The input is reused only when allowed and mutable; otherwise a mutable ARGB_8888 copy is
        // made so setPixels can write.
        if (canReuseInBitmap && sentBitmap.isMutable()) {
            bitmap = sentBitmap;
        } else {
            bitmap = sentBitmap.copy(Bitmap.Config.ARGB_8888, true);
        }
        if (radius < 1) {
            return bitmap;
        }
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int[] pixels = new int[w * h];
        int[] temp = new int[w * h];
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        for (int pass = 0; pass < 2; pass++) {
            blurLine(pixels, temp, w, h, radius, 1, w);
            // The vertical pass swaps len and lines and steps by w, so each round ends with the
            // result back in pixels.
            blurLine(temp, pixels, h, w, radius, w, 1);
        }
        bitmap.setPixels(pixels, 0, w, 0, 0, w, h);
        return bitmap;
    }

    /**
     * 沿一个方向做窗口平均：每行 len 个像素、共 lines 行；step 为行内像素间距，lineStep 为行间距
     */
    private static void blurLine(int[] in, int[] out, int len, int lines, int radius, int step, int lineStep) {
        int window = radius * 2 + 1;
        for (int line = 0; line < lines; line++) {
            int base = line * lineStep;
            int sa = 0, sr = 0, sg = 0, sb = 0;
            // Seeds the running sums with the window centred on index 0, clamping indices to the
            // edge pixels; for radius 1 that window is pixels 0, 0 and 1.
            for (int i = -radius; i <= radius; i++) {
                int p = in[base + clamp(i, len) * step];
                sa += p >>> 24;
                sr += (p >> 16) & 0xFF;
                sg += (p >> 8) & 0xFF;
                sb += p & 0xFF;
            }
            for (int i = 0; i < len; i++) {
                // Division truncates each channel; the window then slides by dropping the pixel at
                // i - radius and adding the one at i + radius + 1.
                out[base + i * step] = (sa / window) << 24 | (sr / window) << 16 | (sg / window) << 8 | (sb / window);
                int pOut = in[base + clamp(i - radius, len) * step];
                int pIn = in[base + clamp(i + radius + 1, len) * step];
                sa += (pIn >>> 24) - (pOut >>> 24);
                sr += ((pIn >> 16) & 0xFF) - ((pOut >> 16) & 0xFF);
                sg += ((pIn >> 8) & 0xFF) - ((pOut >> 8) & 0xFF);
                sb += (pIn & 0xFF) - (pOut & 0xFF);
            }
        }
    }

    private static int clamp(int i, int len) {
        return i < 0 ? 0 : (i >= len ? len - 1 : i);
    }
}
