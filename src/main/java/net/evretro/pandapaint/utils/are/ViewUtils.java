/*
 * Static helpers for reading the display size, writing debug logs, composing two bitmaps and
 * scaling a bitmap to a target width.
 */
package net.evretro.pandapaint.utils.are;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Point;
import android.util.Log;
import android.view.WindowManager;

import net.evretro.pandapaint.StringDecoder;

public class ViewUtils {
    /**
     * 获取屏幕宽度和高度（单位：像素）
     * @param context 上下文
     * @return 宽度和高度数组
     */
    public static int[] getScreenSize(Context context) {
        Point size = new Point();
        // The window manager is looked up by class, and the default display's size is written into
        // the Point in pixels.
        WindowManager wm = (WindowManager) context.getSystemService(WindowManager.class);
        wm.getDefaultDisplay().getSize(size);
        return new int[]{size.x, size.y};
    }

    /**
     * 输出调试日志
     * @param msg 日志信息
     */
    public static void logDebug(String msg) {
        Log.d(StringDecoder.decode(""), msg);
    }

    /**
     * 在背景图像上绘制前景图像，中心对齐
     * @param background 背景图像
     * @param foreground 前景图像（绘制在背景上）
     * @return 绘制后的图像
     */
    public static Bitmap overlayCentered(Bitmap background, Bitmap foreground) {
        // Only the background is checked for null; the output bitmap always matches the
        // background's size.
        if (background == null) {
            return null;
        }
        int bgWidth = background.getWidth();
        int bgHeight = background.getHeight();

        Bitmap output = Bitmap.createBitmap(bgWidth, bgHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);

        canvas.drawBitmap(background, 0f, 0f, null);

        int frWidth = foreground.getWidth();
        int frHeight = foreground.getHeight();

        // The offset is halved as an int before it becomes a float, so odd gaps round toward zero:
        // 101 minus 50 gives 25. A foreground larger than the background gets a negative offset
        // and is clipped at the edges.
        float leftPos = (bgWidth - frWidth) / 2;
        float topPos = (bgHeight - frHeight) / 2;
        canvas.drawBitmap(foreground, leftPos, topPos, null);

        canvas.save();
        canvas.restore();

        return output;
    }

    /**
     * 按比例缩放图片至指定宽度
     * @param mainBitmap 原图像
     * @param targetWidth 目标图像宽度
     * @return 缩放后的图像；原图宽度小于目标宽度的五分之一时返回原图
     */
    public static Bitmap scaleToWidth(Bitmap mainBitmap, int targetWidth) {
        int width = mainBitmap.getWidth();
        int height = mainBitmap.getHeight();

        int newWidth = targetWidth;
        // Integer arithmetic keeps the aspect ratio, for example 400x300 scaled to 200 gives
        // 200*300/400 = 150.
        int newHeight = targetWidth * height / width;

        Matrix matrix = new Matrix();
        float scaleWidth = ((float) newWidth) / width;
        float scaleHeight = ((float) newHeight) / height;

        // An image narrower than a fifth of the target is returned unscaled, for example width 30
        // against target 200, since 30 < 40.
        if (width < newWidth * 0.2)
            return mainBitmap;

        matrix.postScale(scaleWidth, scaleHeight);
        // The true flag applies bilinear filtering while the matrix scales the full source.
        Bitmap bitmap = Bitmap.createBitmap(mainBitmap, 0, 0, width, height, matrix, true);

        return bitmap;
    }
}
