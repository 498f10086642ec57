/*
 * Reads image dimensions without decoding pixels, classifies very tall or very wide images, reads
 * EXIF rotation, rotates bitmaps and makes a cheap blur by shrinking, blurring with FastBlur and
 * scaling back.
 */
package net.evretro.pandapaint.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;

import androidx.exifinterface.media.ExifInterface;

import java.io.IOException;

/**
 * 图片尺寸、方向、长图类型、模糊
 */
public class ImageUtils {

    /**
     * 长图类型：高超过宽两倍为 LONG，宽超过高两倍为 WIDE
     */
    public enum LongImgType {
        NORMAL, LONG, WIDE
    }

    public static class ImageItem {
        public String path;
        public int width;
        public int height;
    }

    /**
     * 只读取图片尺寸，不解码像素
     *
     * @return {宽, 高}，读取失败为 {0, 0}
     */
    public static int[] getImageSize(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        // A failed decode leaves outWidth and outHeight at -1; clamping turns that into 0.
        return new int[]{Math.max(options.outWidth, 0), Math.max(options.outHeight, 0)};
    }

    public static ImageItem getImageItem(String path) {
        int[] size = getImageSize(path);
        ImageItem item = new ImageItem();
        item.path = path;
        item.width = size[0];
        item.height = size[1];
        return item;
    }

    public static LongImgType getLongImgType(int width, int height) {
        // The ratio must exceed 2, not equal it: 100x201 is LONG, 100x200 is NORMAL; a zero or
        // negative size is always NORMAL.
        if (width > 0 && height > 0) {
            if (height > width * 2) {
                return LongImgType.LONG;
            } else if (width > height * 2) {
                return LongImgType.WIDE;
            }
        }
        return LongImgType.NORMAL;
    }

    /**
     * @return EXIF 中记录的旋转角度（0、90、180、270）
     */
    public static int getExifRotation(String path) {
        try {
            ExifInterface exif = new ExifInterface(path);
            switch (exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
                // Flipped, transposed and unknown orientations count as no rotation.
                default:
                    return 0;
            }
        } catch (IOException e) {
            // An unreadable file gives 0.
            return 0;
        }
    }

    public static Bitmap rotateBitmap(int angle, Bitmap bitmap) {
        Matrix matrix = new Matrix();
        matrix.postRotate(angle);
        Bitmap rotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        // createBitmap can hand back the input itself, e.g. for angle 0; recycling it then would
        // destroy the result, so only a new bitmap frees the old one. Callers must not use the
        // input after a rotation.
        if (rotated != bitmap) {
            bitmap.recycle();
        }
        return rotated;
    }

    /**
     * 缩小后模糊，再放大回 width x height
     */
    public static Bitmap blurBitmap(int radius, Bitmap source, int width, int height) {
        // Working at a quarter size makes the blur cheaper and wider: radius counts small pixels,
        // so radius 5 on 1080x1920, blurred at 270x480, spreads over about 20 full-size pixels.
        int w = Math.max(1, width / 4);
        int h = Math.max(1, height / 4);
        Bitmap small = Bitmap.createScaledBitmap(source, w, h, true);
        Bitmap blurred = FastBlur.stackBlur(small, radius, true);
        return Bitmap.createScaledBitmap(blurred, width, height, true);
    }
}
