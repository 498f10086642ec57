package app.sdk.security.device.core.storage;

import android.os.Environment;

public final class ExternalStorage {

    /**
     * True while external storage is mounted for reading and writing.
     */
    public static boolean isAvailable() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }
}
