// Stands in for UpdatePlugin (org.lzh.framework.updatepluginlib, with its base, model and util packages; not served):
// asks a URL for the newest version, offers it, downloads and installs it.
// DownloadNotifier makes the listener that shows a download's progress.
package org.lzh.framework.updatepluginlib.base;

import android.app.Activity;

import org.lzh.framework.updatepluginlib.DownloadWorker;

public interface DownloadNotifier {
    DownloadListener create(DownloadWorker task, Activity activity);
}
