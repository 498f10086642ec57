/*
 * Builds absolute paths under a cache root that is chosen once, when the class loads. The root is
 * the external cache directory if isExternalStorageMounted reports true, otherwise the internal
 * files directory. getPath joins the root, subDir and the caller's relative path as plain strings
 * and adds no separator of its own.
 */
package net.evretro.pandapaint.im.support;

import android.os.Environment;
import android.util.Log;

import java.io.File;

import net.evretro.pandapaint.DrawApplication;
import net.evretro.pandapaint.StringDecoder;

public class CacheFiles {
    private static final String TAG = StringDecoder.decode("");
    private static String subDir = StringDecoder.decode("");
    private static File cacheDir;
    static {
        if (!isExternalStorageMounted()) {
            cacheDir = DrawApplication.getInstance().getFilesDir();
        } else {
            cacheDir = DrawApplication.getInstance().getExternalCacheDir();
        }
    }

    public static String getPath(String relativePath) {
        return cacheDir.getAbsolutePath() + subDir + relativePath;
    }

    public static boolean exists(String relativePath) {
        File file = new File(getPath(relativePath));
        return file.exists();
    }

    /**
     * Returns true only when the storage state equals one expected string. Any other state is
     * logged and treated as not mounted, which sends the cache root to internal storage.
     */
    public static boolean isExternalStorageMounted() {
        String extStorage = Environment.getExternalStorageState();
        if (StringDecoder.decode("").equals(extStorage)) {
            return true;
        }
        Log.e(TAG, StringDecoder.decode(""));
        return false;
    }

}
