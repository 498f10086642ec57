package com.xiaomi.push.service;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.text.TextUtils;

import com.xiaomi.push.ContextHolder;

import java.io.InputStream;

/**
 * Loads an image from a content, file or android.resource URI.
 */
public class BitmapLoader {
    /**
     * Null when there is no path or no bitmap behind it (an XML drawable, for one).
     */
    public static Bitmap loadBitmap(String path) {
        if (TextUtils.isEmpty(path)) {
            return null;
        }
        try (InputStream in = ContextHolder.getContext().getContentResolver().openInputStream(Uri.parse(path))) {
            return BitmapFactory.decodeStream(in);
        } catch (Exception e) {
            return null;
        }
    }
}
