// Stands in for RichText (com.zzhoujay.richtext, not served; the callers use some shortened names): HTML shown in a
// TextView, with its images loaded and its links clickable.
// RichText.OooOO0 (from HTML) starts a build; OooOo00 (recycle) stops pending image loads and drops loaded images.
package com.zzhoujay.richtext;

import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class RichText {
    static ExecutorService loader = Executors.newFixedThreadPool(2);
    static final List<Bitmap> loaded = new ArrayList<>();

    public static RichTextConfig.RichTextConfigBuild OooOO0(String html) {
        return new RichTextConfig.RichTextConfigBuild(html);
    }

    public static void OooOo00() {
        loader.shutdownNow();
        loader = Executors.newFixedThreadPool(2);
        synchronized (loaded) {
            loaded.clear();
        }
    }
}
