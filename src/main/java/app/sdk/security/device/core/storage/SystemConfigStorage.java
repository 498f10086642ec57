package app.sdk.security.device.core.storage;

import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

/**
 * Values kept per key as a system property, else in the file .SystemConfig/<key> under the
 * external storage root.
 */
public final class SystemConfigStorage {

    /**
     * Null when neither holds the key.
     */
    public static String read(String key) {
        String value = System.getProperty(key);
        if (value != null || !ExternalStorage.isAvailable()) {
            return value;
        }
        File file = new File(Environment.getExternalStorageDirectory(), ".SystemConfig" + File.separator + key);
        if (!file.isFile()) {
            return null;
        }
        try (FileInputStream in = new FileInputStream(file)) {
            byte[] data = new byte[(int) file.length()];
            int read = 0;
            while (read < data.length) {
                int n = in.read(data, read, data.length - read);
                if (n < 0) {
                    break;
                }
                read += n;
            }
            return new String(data, 0, read, StandardCharsets.UTF_8);
        } catch (IOException e) {
            return null;
        }
    }
}
