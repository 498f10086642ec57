/*
 * Dialog listener for the cancel choice: it cancels the held handler, clears sslProceeded, reports
 * result code 150 and closes the activity.
 */
package com.alipay.sdk.auth;

import android.content.DialogInterface;

final class CancelClickListener implements DialogInterface.OnClickListener {
    final /* synthetic */ AuthDialogHolder outer;

    CancelClickListener(AuthDialogHolder authDialogHolder) {
        this.outer = authDialogHolder;
    }

    public final void onClick(DialogInterface dialogInterface, int i) {
        this.outer.handler.cancel();
        this.outer.webClient.activity.sslProceeded = false;
        AuthResultSender.sendResult(this.outer.webClient.activity, this.outer.webClient.activity.redirectUrl + "?resultCode=" + 150);
        this.outer.webClient.activity.finish();
    }
}
