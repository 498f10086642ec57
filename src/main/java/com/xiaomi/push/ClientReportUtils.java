package com.xiaomi.push;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.Base64;

import java.io.File;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;

import report.scheduler.ReportManager;

/**
 * File and key helpers of the client report. Cache files live in the app's external files
 * folders; a file's sibling ".lock" file is never listed or moved.
 */
public class ClientReportUtils {

    /**
     * The system release and build, e.g. "14-eng.1234".
     */
    public static String getOsVersion() {
        return Build.VERSION.RELEASE + "-" + Build.VERSION.INCREMENTAL;
    }

    /**
     * The report's AES key, Base64 text of 16 random bytes made on first use and kept in the
     * report's preferences.
     */
    public static synchronized String getAesKey(Context context) {
        PrefsStore prefs = PrefsStore.getInstance(context);
        String key = prefs.getString("sp_client_report_status", "sp_client_report_key", "");
        if (TextUtils.isEmpty(key)) {
            byte[] bytes = new byte[16];
            new SecureRandom().nextBytes(bytes);
            key = Base64.encodeToString(bytes, Base64.NO_WRAP);
            prefs.putString("sp_client_report_status", "sp_client_report_key", key);
        }
        return key;
    }

    /**
     * The key bytes of a key made by getAesKey; null when the text is not Base64.
     */
    public static byte[] decodeKey(String key) {
        try {
            return Base64.decode(key, Base64.NO_WRAP);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    /**
     * True while the file at path may take more records: it is absent or under the configured
     * largest file length.
     */
    public static boolean canWrite(Context context, String path) {
        if (TextUtils.isEmpty(path)) {
            return false;
        }
        File file = new File(path);
        return !file.exists()
                || file.length() < ReportManager.getInstance(context).getConfig().getMaxFileLength();
    }

    /**
     * Moves the cache files of folder from into folder to, renaming one whose name is taken.
     */
    public static void moveFiles(Context context, String from, String to) {
        File[] files = listCacheFiles(context, from);
        File toDir = context.getExternalFilesDir(to);
        if (files == null || toDir == null) {
            return;
        }
        toDir.mkdirs();
        for (File file : files) {
            File dest = new File(toDir, file.getName());
            if (dest.exists()) {
                dest = new File(toDir, file.getName() + "_" + System.currentTimeMillis());
            }
            file.renameTo(dest);
        }
    }

    /**
     * The cache files of a folder, or null when the folder is not there.
     */
    public static File[] listCacheFiles(Context context, String dir) {
        File folder = context.getExternalFilesDir(dir);
        File[] all = folder == null ? null : folder.listFiles();
        if (all == null) {
            return null;
        }
        List<File> files = new ArrayList<File>();
        for (File file : all) {
            if (file.isFile() && !file.getName().endsWith(".lock")) {
                files.add(file);
            }
        }
        return files.toArray(new File[0]);
    }
}
