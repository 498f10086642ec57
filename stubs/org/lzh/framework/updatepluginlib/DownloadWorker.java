// Stands in for UpdatePlugin (org.lzh.framework.updatepluginlib, with its base, model and util packages; not served):
// asks a URL for the newest version, offers it, downloads and installs it.
// DownloadWorker downloads the update's APK into the app's cache folder, telling its listeners on the main thread.
package org.lzh.framework.updatepluginlib;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.lzh.framework.updatepluginlib.base.DownloadListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

public class DownloadWorker implements Runnable {
    private final Handler main = new Handler(Looper.getMainLooper());
    private final String url;
    private final File target;
    private final List<DownloadListener> listeners = new ArrayList<>();

    DownloadWorker(Context context, String url, int versionCode) {
        this.url = url;
        File dir = context.getExternalCacheDir() != null ? context.getExternalCacheDir() : context.getCacheDir();
        this.target = new File(new File(dir, "update"), "update_" + versionCode + ".apk");
    }

    public String getUrl() {
        return url;
    }

    public File getTarget() {
        return target;
    }

    void addListener(DownloadListener listener) {
        if (listener != null) {
            listeners.add(listener);
        }
    }

    @Override
    public void run() {
        main.post(() -> {
            for (DownloadListener l : listeners) {
                l.onDownloadStart();
            }
        });
        HttpURLConnection conn = null;
        try {
            target.getParentFile().mkdirs();
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(30000);
            if (conn.getResponseCode() / 100 != 2) {
                throw new IOException("HTTP " + conn.getResponseCode() + " for " + url);
            }
            final long total = conn.getContentLengthLong();
            try (InputStream in = conn.getInputStream(); OutputStream out = new FileOutputStream(target)) {
                byte[] buffer = new byte[8192];
                long done = 0;
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                    done += n;
                    final long current = done;
                    main.post(() -> {
                        for (DownloadListener l : listeners) {
                            l.onProgress(current, total > 0 ? total : current);
                        }
                    });
                }
            }
            main.post(() -> {
                for (DownloadListener l : listeners) {
                    l.onDownloadComplete(target);
                }
            });
        } catch (final Exception e) {
            target.delete();
            main.post(() -> {
                for (DownloadListener l : listeners) {
                    l.onDownloadFailed(e);
                }
            });
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
