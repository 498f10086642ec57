/*
 * Handles the proceed button of the SSL error dialog: it marks the certificate as accepted, lets
 * the SSL handler continue loading and closes the dialog.
 */
package com.alipay.sdk.app;

import android.content.DialogInterface;

final class ProceedClickListener implements DialogInterface.OnClickListener {
    final WebPayOwner owner;

    ProceedClickListener(WebPayOwner webPayOwner) {
        this.owner = webPayOwner;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialogInterface, int i) {
        this.owner.host.sslAccepted = true;
        this.owner.sslHandler.proceed();
        dialogInterface.dismiss();
    }
}
