/*
 * Loads an image file downscaled by an integer sample size and turned upright from its EXIF
 * orientation, and writes bitmaps out as JPEG files. scaleAndSave chains the two steps.
 * decodeSampledBitmap reads the bounds, picks a sample size, decodes and rotates, then saveBitmap
 * compresses to the destination and recycles the bitmap. The public methods are static
 * synchronized, so they share the class lock and run one at a time across threads.
 */
package net.evretro.pandapaint.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.util.Log;

import androidx.exifinterface.media.ExifInterface;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import net.evretro.pandapaint.StringDecoder;

public class BitmapUtils {


    /**
     * Takes ownership of the bitmap: the finally block recycles it whether compression succeeded
     * or failed, so callers must not draw or reuse it afterwards. Returns the same File on success
     * and null on any exception.
     */
    public static synchronized File saveBitmap(Bitmap mBitmap, int quality, File saveFile) {
        try {
            BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(saveFile));
            mBitmap.compress(Bitmap.CompressFormat.JPEG, quality, bos);
            bos.flush();
            bos.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return null;
        }
        catch (IOException e){
            e.printStackTrace();
            return null;
        } catch (Exception e){
            e.printStackTrace();
            return null;
        } finally {
            if (null != mBitmap && !mBitmap.isRecycled()) {
                mBitmap.recycle();
            }
            System.gc();
        }
        return saveFile;
    }

    public static synchronized Bitmap decodeSampledBitmap(String path, float maxHeight, float maxWidth) {
        Log.d(StringDecoder.decode(""),StringDecoder.decode("")+path);
        int rotation = readExifRotation(path);
        BitmapFactory.Options options = new BitmapFactory.Options();
        // With inJustDecodeBounds set, decodeFile only fills outWidth and outHeight without
        // allocating pixels. The flag is cleared because the same options object is reused for the
        // real decode below.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        options.inJustDecodeBounds = false;
        int srcWidth = options.outWidth;
        int srcHeight = options.outHeight;
        Log.d(StringDecoder.decode(""),StringDecoder.decode("")+options.outWidth+StringDecoder.decode("")
                +options.outHeight);

        int scale = 1;
        // Only the longer side is checked, so a square image keeps scale 1. Example: 4000x3000
        // with maxWidth 1080 gives (int)(4000/1080) = 3, and the decoder may lower that to a power
        // of two, so the decoded width can stay above the limit.
        if (srcWidth > srcHeight && srcWidth > maxWidth) {
            scale = (int) (options.outWidth / maxWidth);
        } else if (srcWidth < srcHeight && srcHeight > maxHeight) {
            scale = (int) (options.outHeight / maxHeight);
        }
        // 采样率至少为 1
        scale = scale > 0 ? scale : 1;
        Log.d(StringDecoder.decode(""),StringDecoder.decode("")+scale);
        options.inSampleSize = scale;
        Bitmap bitmap = null;
        try {
            bitmap = BitmapFactory.decodeFile(path, options);
            Log.d(StringDecoder.decode(""),StringDecoder.decode("")+rotation);
            // A 90 or 270 degree rotation yields a new bitmap with width and height swapped.
            // Passing true as the filter argument smooths the resampling.
            if (rotation != 0) {
                Matrix matrix = new Matrix();
                matrix.postRotate(rotation);
                bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
            }
        } catch (Exception e) {
            Log.e(StringDecoder.decode(""),StringDecoder.decode(""), e);
        }

        if (bitmap == null) {
            return null;
        }
        Log.d(StringDecoder.decode(""),StringDecoder.decode("") + scale + StringDecoder.decode("")+
                bitmap.getWidth() + " "
                + bitmap.getHeight());
        Log.d(StringDecoder.decode(""),StringDecoder.decode(""));
        return bitmap;
    }

    /**
     * Maps the EXIF orientation to clockwise degrees. Mirrored or transposed orientations, a
     * missing tag and read failures all give 0.
     */
    private static int readExifRotation(String path) {
        try {
            ExifInterface exif = new ExifInterface(path);
            // 读取图片中相机方向信息
            int ori = exif.getAttributeInt(StringDecoder.decode(""),
                    ExifInterface.ORIENTATION_NORMAL);
            int degree = 0;
            switch (ori) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    degree = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    degree = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    degree = 270;
                    break;
            }
            return degree;
        } catch (IOException e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * If decoding returns null, saveBitmap calls compress on null. The resulting exception is
     * caught by its general handler, so null is returned.
     */
    public static synchronized File scaleAndSave(String srcPath, float maxHeight, float maxWidth, int quality, String dstPath) {
        Bitmap bitmap = decodeSampledBitmap(srcPath, maxHeight, maxWidth);
        return saveBitmap(bitmap, quality, new File(dstPath));
    }

}
