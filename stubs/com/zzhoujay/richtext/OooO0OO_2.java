// Stands in for RichText (com.zzhoujay.richtext, not served; the callers use some shortened names): HTML shown in a
// TextView, with its images loaded and its links clickable.
// OooO0OO_2 keeps the folder where downloaded images are cached.
package com.zzhoujay.richtext;

import android.content.Context;

import java.io.File;

public class OooO0OO_2 {
    private static File cacheDir;

    /** Sets the image cache folder under the app's cache folder. */
    public static void OooOOO(Context context) {
        cacheDir = new File(context.getCacheDir(), "richText");
        cacheDir.mkdirs();
    }

    static File cacheDir(Context context) {
        if (cacheDir == null) {
            OooOOO(context);
        }
        return cacheDir;
    }
}
