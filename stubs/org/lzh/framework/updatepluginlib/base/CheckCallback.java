// Stands in for UpdatePlugin (org.lzh.framework.updatepluginlib, with its base, model and util packages; not served):
// asks a URL for the newest version, offers it, downloads and installs it.
// CheckCallback: how the check went.
package org.lzh.framework.updatepluginlib.base;

import org.lzh.framework.updatepluginlib.model.Update;

public interface CheckCallback {
    /** The check starts. */
    void onCheckStart();

    /** There is an update. */
    void hasUpdate(Update update);

    /** There is none. */
    void noUpdate();

    /** The check failed. */
    void onCheckError(Throwable t);

    /** The user declined the update. */
    void onUserCancel();

    /** The user chose to ignore this version. */
    void onCheckIgnore(Update update);
}
