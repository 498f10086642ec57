/*
 * Handles the cancel button of the SSL error dialog: it cancels the pending SSL handler, marks the
 * certificate as not accepted, records a cancelled payment result and finishes the host activity.
 */
package com.alipay.sdk.app;

import android.content.DialogInterface;

final class CancelClickListener implements DialogInterface.OnClickListener {
    final WebPayOwner owner;

    CancelClickListener(WebPayOwner webPayOwner) {
        this.owner = webPayOwner;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialogInterface, int i) {
        this.owner.sslHandler.cancel();
        this.owner.host.sslAccepted = false;
        // Set before finish() so the cancelled result is already in place once the activity
        // closes.
        PayResults.lastResult = PayResults.getCancelledResult();
        this.owner.host.activity.finish();
    }
}
