// Stands in for UpdatePlugin (org.lzh.framework.updatepluginlib, with its base, model and util packages; not served):
// asks a URL for the newest version, offers it, downloads and installs it.
// InstallStrategy: installs the downloaded APK.
package org.lzh.framework.updatepluginlib.base;

import android.content.Context;

import org.lzh.framework.updatepluginlib.model.Update;

public interface InstallStrategy {
    void install(Context context, String filename, Update update);
}
