// Stands in for UpdatePlugin (org.lzh.framework.updatepluginlib, with its base, model and util packages; not served):
// asks a URL for the newest version, offers it, downloads and installs it.
// DownloadListener hears how the APK download goes (on the main thread).
package org.lzh.framework.updatepluginlib.base;

import java.io.File;

public interface DownloadListener {
    void onDownloadStart();

    void onProgress(long currentBytes, long totalBytes);

    void onDownloadComplete(File file);

    void onDownloadFailed(Throwable e);
}
