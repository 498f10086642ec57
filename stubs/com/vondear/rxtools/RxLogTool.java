// Stands in for RxTools' RxLogTool (com.vondear.rxtools, not served; members whose library name isn't known here have
// plain names for what they do): writes an exception's stack trace into a dated file under
// <shared storage>/<folder>/log/.
package com.vondear.rxtools;

import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class RxLogTool {

    public static void saveErrorLog(Throwable e, String folderName) {
        Log.e("RxLog", "error", e);
        RxCrashTool.write(new File(Environment.getExternalStorageDirectory(), folderName + File.separator + "log"), e);
    }

    static File logFile(File dir) {
        String stamp = new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss", Locale.US).format(new Date());
        return new File(dir, stamp + ".txt");
    }

    static boolean writeTo(File file, Throwable e) {
        File dir = file.getParentFile();
        if (dir != null && !dir.exists() && !dir.mkdirs()) {
            return false;
        }
        try (PrintWriter pw = new PrintWriter(new FileWriter(file, true))) {
            e.printStackTrace(pw);
            return true;
        } catch (IOException io) {
            return false;
        }
    }
}
