// Stands in for UpdatePlugin (org.lzh.framework.updatepluginlib, whose root the callers name by the shortened package
// OooO0o0.OooO0O0.OooO00o.OooO00o; not served): asks a URL for the newest version, offers it, downloads and installs it.
// DownloadListener hears how the APK download goes (on the main thread).
package OooO0o0.OooO0O0.OooO00o.OooO00o.OooO0Oo;

import java.io.File;

public interface DownloadListener {
    void onDownloadStart();

    void onProgress(long currentBytes, long totalBytes);

    void onDownloadComplete(File file);

    void onDownloadFailed(Throwable e);
}
