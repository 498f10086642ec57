/*
 * Receives the password typed into the wallet password dialog and pays the order with it. Partial
 * input is ignored. A completed entry shows the loading dialog and calls payOrderWithPassword.
 */
package net.evretro.pandapaint.activities;

import net.evretro.pandapaint.utils.Md5Util;
import net.evretro.pandapaint.view.VerificationCodeView;

class VerificationCodeListener implements VerificationCodeView.OnCompleteListener {
    final WalletPayCallback walletPayCallback;

    VerificationCodeListener(WalletPayCallback walletPayCallback) {
        this.walletPayCallback = walletPayCallback;
    }

    @Override
    public void onIncomplete() {
    }

    @Override
    public void onComplete(String content) {
        walletPayCallback.activity.showBaseLoadingDialog();
        WalletPayCallback callback = walletPayCallback;
        // Only the MD5 hash of the entered code is sent. The wallet manager is passed along so
        // that its dialog is dismissed when payment succeeds.
        callback.activity.payOrderWithPassword(callback.orderId,
                Md5Util.md5(content), callback.walletManager);
    }
}
