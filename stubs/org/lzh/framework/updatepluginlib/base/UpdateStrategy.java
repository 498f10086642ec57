// Stands in for UpdatePlugin (org.lzh.framework.updatepluginlib, with its base, model and util packages; not served):
// asks a URL for the newest version, offers it, downloads and installs it.
// UpdateStrategy: what to do when there is an update.
package org.lzh.framework.updatepluginlib.base;

import org.lzh.framework.updatepluginlib.model.Update;

public interface UpdateStrategy {
    /** Install the APK as soon as it is downloaded. */
    boolean isAutoInstall();

    /** Offer the update in the check notifier's dialog (else download at once). */
    boolean isShowUpdateDialog(Update update);

    /** Report the download's progress through the download notifier. */
    boolean isShowDownloadDialog();
}
