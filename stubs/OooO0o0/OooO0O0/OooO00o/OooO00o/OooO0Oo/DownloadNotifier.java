// Stands in for UpdatePlugin (org.lzh.framework.updatepluginlib, whose root the callers name by the shortened package
// OooO0o0.OooO0O0.OooO00o.OooO00o; not served): asks a URL for the newest version, offers it, downloads and installs it.
// DownloadNotifier makes the listener that shows a download's progress.
package OooO0o0.OooO0O0.OooO00o.OooO00o.OooO0Oo;

import android.app.Activity;

import OooO0o0.OooO0O0.OooO00o.OooO00o.DownloadWorker;

public interface DownloadNotifier {
    DownloadListener create(DownloadWorker task, Activity activity);
}
