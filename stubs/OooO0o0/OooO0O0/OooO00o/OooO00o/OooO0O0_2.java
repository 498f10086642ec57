// Stands in for UpdatePlugin (org.lzh.framework.updatepluginlib, whose root the callers name by the shortened package
// OooO0o0.OooO0O0.OooO00o.OooO00o; not served): asks a URL for the newest version, offers it, downloads and installs it.
// OooO0O0_2 is its UpdateBuilder: OooO00o() checks: it asks the URL (off the main thread), parses the answer, lets the
// checker decide, offers the update in the check notifier's dialog on the activity in front, and on the user's yes
// downloads the APK (progress to the download notifier's listener) and hands it to the install strategy.
package OooO0o0.OooO0O0.OooO00o.OooO00o;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import OooO0o0.OooO0O0.OooO00o.OooO00o.OooO0Oo.DownloadListener;
import OooO0o0.OooO0O0.OooO00o.OooO00o.OooO0Oo.DownloadNotifier;
import OooO0o0.OooO0O0.OooO00o.OooO00o.OooO0Oo.OooO00o_2;
import OooO0o0.OooO0O0.OooO00o.OooO00o.OooO0Oo.OooOOOO;
import OooO0o0.OooO0O0.OooO00o.OooO00o.OooO0Oo.OooOo;
import OooO0o0.OooO0O0.OooO00o.OooO00o.OooO0Oo.Oooo0;
import OooO0o0.OooO0O0.OooO00o.OooO00o.OooO0Oo.UpdateParser;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class OooO0O0_2 {
    private final Handler main = new Handler(Looper.getMainLooper());
    private final OooO0OO_2 config;
    private String url;
    private OooOo checker;
    private OooO0o0.OooO0O0.OooO00o.OooO00o.OooO0Oo.OooO0O0_2 checkNotifier;
    private DownloadNotifier downloadNotifier;
    private OooOOOO installStrategy;
    private OooO00o_2 checkCallback;

    private OooO0O0_2(OooO0OO_2 config) {
        this.config = config;
    }

    public static OooO0O0_2 OooO0O0() {
        return new OooO0O0_2(OooO0OO_2.OooO0o0());
    }

    /** The URL that answers the newest version. */
    public OooO0O0_2 OooOoO(String url) {
        this.url = url;
        return this;
    }

    public OooO0O0_2 OooOo(OooOo checker) {
        this.checker = checker;
        return this;
    }

    public OooO0O0_2 OooOo0(OooO0o0.OooO0O0.OooO00o.OooO00o.OooO0Oo.OooO0O0_2 notifier) {
        this.checkNotifier = notifier;
        return this;
    }

    public OooO0O0_2 OooOo0O(DownloadNotifier notifier) {
        this.downloadNotifier = notifier;
        return this;
    }

    public OooO0O0_2 OooOo0o(OooOOOO installStrategy) {
        this.installStrategy = installStrategy;
        return this;
    }

    public OooO0O0_2 OooOo00(OooO00o_2 callback) {
        this.checkCallback = callback;
        return this;
    }

    /** Checks for an update. */
    public void OooO00o() {
        if (checkCallback != null) {
            checkCallback.OooO0oo();
        }
        final String checkUrl = url;
        new Thread(() -> {
            try {
                String body = fetch(checkUrl);
                UpdateParser parser = config.parser;
                final OooO0o0.OooO0O0.OooO00o.OooO00o.OooO0o.OooO0O0_2 update = parser == null ? null : parser.parse(body);
                if (update == null) {
                    throw new IllegalStateException("no update info in the answer of " + checkUrl);
                }
                final boolean hasUpdate = checker != null && checker.OooO00o(update);
                main.post(() -> onChecked(update, hasUpdate));
            } catch (final Exception e) {
                main.post(() -> {
                    if (checkCallback != null) {
                        checkCallback.OooO0o0(e);
                    }
                });
            }
        }, "update-check").start();
    }

    private static String fetch(String url) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setConnectTimeout(15000);
        conn.setReadTimeout(15000);
        try {
            if (conn.getResponseCode() / 100 != 2) {
                throw new IOException("HTTP " + conn.getResponseCode() + " for " + url);
            }
            try (InputStream in = conn.getInputStream()) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                }
                return out.toString("UTF-8");
            }
        } finally {
            conn.disconnect();
        }
    }

    private void onChecked(OooO0o0.OooO0O0.OooO00o.OooO00o.OooO0o.OooO0O0_2 update, boolean hasUpdate) {
        if (!hasUpdate) {
            if (checkCallback != null) {
                checkCallback.OooO0O0();
            }
            return;
        }
        if (checkCallback != null) {
            checkCallback.OooO0OO(update);
        }
        Oooo0 strategy = config.strategy;
        Activity activity = org.lzh.framework.updatepluginlib.util.OooO00o_2.OooO00o().topActivity();
        if (strategy.OooO0O0(update) && checkNotifier != null && activity != null) {
            checkNotifier.bind(this, update);
            Dialog dialog = checkNotifier.OooO00o(activity);
            if (dialog != null) {
                dialog.show();
                return;
            }
        }
        download(update);
    }

    public void download(final OooO0o0.OooO0O0.OooO00o.OooO00o.OooO0o.OooO0O0_2 update) {
        final Context context = org.lzh.framework.updatepluginlib.util.OooO00o_2.OooO00o().OooO0O0();
        DownloadWorker worker = new DownloadWorker(context, update.getUpdateUrl(), update.OooO0Oo());
        if (config.strategy.OooO0OO() && downloadNotifier != null) {
            worker.addListener(downloadNotifier.create(worker, org.lzh.framework.updatepluginlib.util.OooO00o_2.OooO00o().topActivity()));
        }
        worker.addListener(new DownloadListener() {
            @Override
            public void onDownloadStart() {
            }

            @Override
            public void onProgress(long currentBytes, long totalBytes) {
            }

            @Override
            public void onDownloadComplete(File file) {
                if (config.strategy.OooO00o() && installStrategy != null) {
                    installStrategy.OooO00o(context, file.getAbsolutePath(), update);
                }
            }

            @Override
            public void onDownloadFailed(Throwable e) {
            }
        });
        new Thread(worker, "update-download").start();
    }

    public void userCancelled() {
        if (checkCallback != null) {
            checkCallback.OooO0oO();
        }
    }
}
