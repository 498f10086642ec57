// Stands in for RxTools' RxImageTool (com.vondear.rxtools, not served; members whose library name isn't known here have
// plain names for what they do): bitmaps to and from bytes and files, decoding scaled down to a size, and JPEG under a
// byte limit.
package com.vondear.rxtools;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class RxImageTool {

    public static Bitmap bytes2Bitmap(byte[] bytes) {
        return bytes == null || bytes.length == 0 ? null : BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
    }

    public static byte[] bitmap2Bytes(Bitmap bitmap, Bitmap.CompressFormat format) {
        if (bitmap == null) {
            return null;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(format, 100, out);
        return out.toByteArray();
    }

    public static Bitmap getBitmap(File file) {
        return file == null ? null : BitmapFactory.decodeFile(file.getPath());
    }

    /** Decodes the image scaled to exactly width x height. */
    public static Bitmap getScaledBitmap(String path, int width, int height) {
        Bitmap sampled = getBitmap(path, width, height);
        if (sampled == null || (sampled.getWidth() == width && sampled.getHeight() == height)) {
            return sampled;
        }
        Bitmap scaled = Bitmap.createScaledBitmap(sampled, width, height, true);
        if (scaled != sampled) {
            sampled.recycle();
        }
        return scaled;
    }

    /** Decodes the image, sampled down by powers of two while it stays larger than maxWidth x maxHeight. */
    public static Bitmap getBitmap(String path, int maxWidth, int maxHeight) {
        if (path == null) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int sample = 1;
        while (options.outWidth / (sample * 2) >= maxWidth && options.outHeight / (sample * 2) >= maxHeight) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        return BitmapFactory.decodeFile(path, options);
    }

    /** Writes the bitmap as JPEG into file, lowering the quality until it fits maxBytes; null on failure. */
    public static File compressToJpegFile(Bitmap bitmap, long maxBytes, File file) {
        if (bitmap == null || file == null) {
            return null;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int quality = 100;
        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
        while (out.size() > maxBytes && quality > 5) {
            quality -= 5;
            out.reset();
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
        }
        try (OutputStream os = new FileOutputStream(file)) {
            out.writeTo(os);
            return file;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /** Saves the bitmap to the path in the format. */
    public static boolean save(Bitmap bitmap, String path, Bitmap.CompressFormat format) {
        if (bitmap == null || path == null) {
            return false;
        }
        File file = new File(path);
        if (!RxFileTool.createFileByDeleteOldFile(file)) {
            return false;
        }
        try (OutputStream os = new FileOutputStream(file)) {
            return bitmap.compress(format, 100, os);
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }
}
