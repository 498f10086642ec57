/*
 * Two file helpers: one closes a resource and swallows any exception from close, and one creates
 * an empty file together with any missing parent directories.
 */
package com.xiaomi.push;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;

public class FileUtils {
    public static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * Does nothing when the file already exists; the mkdirs result is not checked, so a parent
     * that could not be made shows up as the IOException from createNewFile.
     */
    public static void createFileIfAbsent(File file) throws IOException {
        if (!file.exists()) {
            File parent = file.getParentFile();
            if (parent != null) {
                parent.mkdirs();
            }
            file.createNewFile();
        }
    }
}
