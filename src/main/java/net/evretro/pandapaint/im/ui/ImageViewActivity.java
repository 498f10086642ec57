/*
 * Full-screen viewer for an image in the app's image directory, named by an intent extra. A tap
 * anywhere closes it. decodeScaledBitmap reads the bounds first and picks a power-of-two sample
 * size aimed at about half the screen. It then decodes the image and applies the EXIF rotation.
 */
package net.evretro.pandapaint.im.ui;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.exifinterface.media.ExifInterface;

import java.io.File;
import java.io.IOException;

import net.evretro.pandapaint.StringDecoder;
import net.evretro.pandapaint.R;
import net.evretro.pandapaint.activities.BaseActivity;
import net.evretro.pandapaint.utils.FileHelper;
import net.evretro.pandapaint.utils.ToastHelper;

/**
 * 查看图片视图
 */
public class ImageViewActivity extends BaseActivity {

    private Bitmap decodeScaledBitmap(String filePath) {
        // First decode with inJustDecodeBounds=true to check dimensions
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(filePath, options);

        int width = options.outWidth;
        int height = options.outHeight;
        // Landscape images aim at half the display width with a matching height. Portrait and
        // square images aim at half the display height, with the width set to 0 when the height is
        // 0.
        int reqWidth, reqHeight;
        if (width > height) {
            reqWidth = getWindowManager().getDefaultDisplay().getWidth() / 2;
            reqHeight = reqWidth * height / width;
        } else {
            reqHeight = getWindowManager().getDefaultDisplay().getHeight() / 2;
            reqWidth = height == 0 ? 0 : reqHeight * width / height;
        }

        // Example: a 4000x3000 image on a 1080-wide display aims at 540x405. Halves 2000x1500 give
        // sizes 1, then 2, then 4, where 1500/4 = 375 is no longer above 405. The decode is then
        // 1000x750.
        int inSampleSize = 1;
        if (height > reqHeight || width > reqWidth) {
            final int halfHeight = height / 2;
            final int halfWidth = width / 2;
            // Doubling stops as soon as either half-side reaches its target, so when sampling
            // happens the decoded sides stay above the target.
            while ((halfHeight / inSampleSize) > reqHeight
                    && (halfWidth / inSampleSize) > reqWidth) {
                inSampleSize *= 2;
            }
        }

        try {
            options.inSampleSize = inSampleSize;
            options.inJustDecodeBounds = false;

            Matrix matrix = new Matrix();
            Bitmap bitmap = BitmapFactory.decodeFile(filePath, options);

            // A null decode means the file is missing or unreadable: show a toast and return null.
            if (bitmap == null) {
                ToastHelper.showToast(getString(R.string.file_not_found), ToastHelper.ToastType.ERROR);
                return null;
            }
            //根据图片的filepath获取到一个ExifInterface的对象
            ExifInterface exif = new ExifInterface(filePath);
            //设置图片的旋转角度
            // 读取图片中相机方向信息
            int ori = exif.getAttributeInt(StringDecoder.decode(""),
                    ExifInterface.ORIENTATION_NORMAL);
            int degree = 0;
            // Only the 90, 180 and 270 orientation tags rotate. Any other tag, mirrored ones
            // included, leaves degree at 0.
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
            if (degree != 0) {
                // 旋转图片
                matrix.postRotate(degree);
            }
            // With degree 0 the matrix is the identity. Filtering smooths the rotated pixels.
            bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
                    bitmap.getHeight(), matrix, true);

            return bitmap;
        } catch (IOException e) {
            return null;
        }
    }


    @Override
    protected void bindListener() {
    }

    @Override
    protected boolean getFullScreen() {
        return true;
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
    }

    @Override
    protected void initView() {
        RelativeLayout root = (RelativeLayout) findViewById(R.id.root);
        root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // The extra holds a name relative to the image directory.
        String imagePath = getIntent().getStringExtra(StringDecoder.decode(""));
        ImageView imageView = (ImageView) findViewById(R.id.image);

        Bitmap bitmap = decodeScaledBitmap(FileHelper.getImageDir() + File.separator + imagePath);
        if (bitmap != null) {
            imageView.setImageBitmap(bitmap);
        }
    }

    @Override
    protected void setActiContentView() {
        setContentView(R.layout.activity_image_view);
    }
}
