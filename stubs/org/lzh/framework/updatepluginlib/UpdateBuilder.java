// Stands in for UpdatePlugin (org.lzh.framework.updatepluginlib, with its base, model and util packages; not served):
// asks a URL for the newest version, offers it, downloads and installs it.
// UpdateBuilder: check() asks the URL (off the main thread), parses the answer, lets the
// checker decide, offers the update in the check notifier's dialog on the activity in front, and on the user's yes
// downloads the APK (progress to the download notifier's listener) and hands it to the install strategy.
package org.lzh.framework.updatepluginlib;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.lzh.framework.updatepluginlib.base.CheckCallback;
import org.lzh.framework.updatepluginlib.base.CheckNotifier;
import org.lzh.framework.updatepluginlib.base.DownloadListener;
import org.lzh.framework.updatepluginlib.base.DownloadNotifier;
import org.lzh.framework.updatepluginlib.base.InstallStrategy;
import org.lzh.framework.updatepluginlib.base.UpdateChecker;
import org.lzh.framework.updatepluginlib.base.UpdateParser;
import org.lzh.framework.updatepluginlib.base.UpdateStrategy;
import org.lzh.framework.updatepluginlib.model.Update;
import org.lzh.framework.updatepluginlib.util.ActivityManager;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class UpdateBuilder {
    private final Handler main = new Handler(Looper.getMainLooper());
    private final UpdateConfig config;
    private String url;
    private UpdateChecker checker;
    private CheckNotifier checkNotifier;
    private DownloadNotifier downloadNotifier;
    private InstallStrategy installStrategy;
    private CheckCallback checkCallback;

    private UpdateBuilder(UpdateConfig config) {
        this.config = config;
    }

    public static UpdateBuilder create() {
        return new UpdateBuilder(UpdateConfig.getConfig());
    }

    /** The URL that answers the newest version. */
    public UpdateBuilder setUrl(String url) {
        this.url = url;
        return this;
    }

    public UpdateBuilder setUpdateChecker(UpdateChecker checker) {
        this.checker = checker;
        return this;
    }

    public UpdateBuilder setCheckNotifier(CheckNotifier notifier) {
        this.checkNotifier = notifier;
        return this;
    }

    public UpdateBuilder setDownloadNotifier(DownloadNotifier notifier) {
        this.downloadNotifier = notifier;
        return this;
    }

    public UpdateBuilder setInstallStrategy(InstallStrategy installStrategy) {
        this.installStrategy = installStrategy;
        return this;
    }

    public UpdateBuilder setCheckCallback(CheckCallback callback) {
        this.checkCallback = callback;
        return this;
    }

    /** Checks for an update. */
    public void check() {
        if (checkCallback != null) {
            checkCallback.onCheckStart();
        }
        final String checkUrl = url;
        new Thread(() -> {
            try {
                String body = fetch(checkUrl);
                UpdateParser parser = config.parser;
                final Update update = parser == null ? null : parser.parse(body);
                if (update == null) {
                    throw new IllegalStateException("no update info in the answer of " + checkUrl);
                }
                // An unset checker gives no update here, and no unset setting is taken from
                // UpdateConfig, whereas the library's builder falls back to the global config for
                // each setting left unset.
                final boolean hasUpdate = checker != null && checker.check(update);
                main.post(() -> onChecked(update, hasUpdate));
            } catch (final Exception e) {
                main.post(() -> {
                    if (checkCallback != null) {
                        checkCallback.onCheckError(e);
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

    private void onChecked(Update update, boolean hasUpdate) {
        if (!hasUpdate) {
            if (checkCallback != null) {
                checkCallback.noUpdate();
            }
            return;
        }
        if (checkCallback != null) {
            checkCallback.hasUpdate(update);
        }
        UpdateStrategy strategy = config.strategy;
        Activity activity = ActivityManager.get().topActivity();
        if (strategy.isShowUpdateDialog(update) && checkNotifier != null && activity != null) {
            checkNotifier.bind(this, update);
            Dialog dialog = checkNotifier.create(activity);
            if (dialog != null) {
                dialog.show();
                return;
            }
        }
        download(update);
    }

    public void download(final Update update) {
        final Context context = ActivityManager.get().getApplicationContext();
        DownloadWorker worker = new DownloadWorker(context, update.getUpdateUrl(), update.getVersionCode());
        if (config.strategy.isShowDownloadDialog() && downloadNotifier != null) {
            worker.addListener(downloadNotifier.create(worker, ActivityManager.get().topActivity()));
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
                if (config.strategy.isAutoInstall() && installStrategy != null) {
                    installStrategy.install(context, file.getAbsolutePath(), update);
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
            checkCallback.onUserCancel();
        }
    }
}
