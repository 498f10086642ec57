// Stands in for RichText (com.zzhoujay.richtext, not served): HTML shown in a TextView, with its images loaded and its
// links clickable.
// RichText.fromHtml starts a build; recycle stops pending image loads and drops loaded images; initCacheDir sets the
// folder where downloaded images are cached.
package com.zzhoujay.richtext;

import android.content.Context;
import android.graphics.Bitmap;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class RichText {
    static ExecutorService loader = Executors.newFixedThreadPool(2);
    static final List<Bitmap> loaded = new ArrayList<>();
    private static File cacheDir;

    public static RichTextConfig.RichTextConfigBuild fromHtml(String html) {
        return new RichTextConfig.RichTextConfigBuild(html);
    }

    public static void recycle() {
        loader.shutdownNow();
        loader = Executors.newFixedThreadPool(2);
        synchronized (loaded) {
            loaded.clear();
        }
    }

    /** Sets the image cache folder under the app's cache folder. */
    public static void initCacheDir(Context context) {
        cacheDir = new File(context.getCacheDir(), "richText");
        cacheDir.mkdirs();
    }

    static File cacheDir(Context context) {
        if (cacheDir == null) {
            initCacheDir(context);
        }
        return cacheDir;
    }
}
