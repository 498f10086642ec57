// Stands in for UpdatePlugin (org.lzh.framework.updatepluginlib, with its base, model and util packages; not served):
// asks a URL for the newest version, offers it, downloads and installs it.
// CheckNotifier: makes the dialog that offers the update; the dialog's buttons call sendDownloadRequest (download
// it) or sendUserCancel (the user declined).
package org.lzh.framework.updatepluginlib.base;

import android.app.Activity;
import android.app.Dialog;

import org.lzh.framework.updatepluginlib.UpdateBuilder;
import org.lzh.framework.updatepluginlib.model.Update;

public abstract class CheckNotifier {
    /** The update on offer. */
    public Update update;
    private UpdateBuilder builder;

    public abstract Dialog create(Activity activity);

    public void bind(UpdateBuilder builder, Update update) {
        this.builder = builder;
        this.update = update;
    }

    /** Downloads the update. */
    public void sendDownloadRequest() {
        builder.download(update);
    }

    /** The user declined. */
    public void sendUserCancel() {
        builder.userCancelled();
    }
}
