/*
 * Dialog listener for the proceed choice: it sets sslProceeded to true before telling the held
 * handler to proceed, then dismisses the dialog.
 */
package com.alipay.sdk.auth;

import android.content.DialogInterface;

final class ProceedClickListener implements DialogInterface.OnClickListener {
    final /* synthetic */ AuthDialogHolder outer;

    ProceedClickListener(AuthDialogHolder authDialogHolder) {
        this.outer = authDialogHolder;
    }

    public final void onClick(DialogInterface dialogInterface, int i) {
        this.outer.webClient.activity.sslProceeded = true;
        this.outer.handler.proceed();
        dialogInterface.dismiss();
    }
}
