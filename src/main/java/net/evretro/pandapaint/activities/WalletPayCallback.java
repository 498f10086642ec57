/*
 * Handles the wallet balance loaded for a cash-wallet payment started by payCommodityOrder. Based
 * on checkPayAccess for the price, it either asks for a payment password, pays straight away, or
 * stops. Every path that does not reach payOrderWithPassword dismisses the loading dialog that
 * payCommodityOrder showed.
 */
package net.evretro.pandapaint.activities;

import net.evretro.pandapaint.StringDecoder;
import net.evretro.pandapaint.fans.FansHelper;
import net.evretro.pandapaint.model.result.Wallet;
import net.evretro.pandapaint.utils.ToastHelper;
import net.evretro.pandapaint.utils.WalletDialogManager;

class WalletPayCallback implements FansHelper.WalletCallback {
    final WebViewActivity activity;
    final WalletDialogManager walletManager;
    final int price;
    final long orderId;

    WalletPayCallback(WebViewActivity activity, WalletDialogManager walletManager, int price, long orderId) {
        this.activity = activity;
        this.walletManager = walletManager;
        this.price = price;
        this.orderId = orderId;
    }

    @Override
    public void onFailure() {
        activity.dismissBaseLoadingDialog();
        ToastHelper.showMessage(StringDecoder.decode(""));
    }

    @Override
    public void onBalanceLoaded(Wallet wallet) {
        if (wallet != null) {
            walletManager.setWallet(wallet);
            int canPay = walletManager.checkPayAccess(price, false, 0, false);
            switch (canPay) {
                // Result 2 closes the loading dialog and opens the password dialog;
                // VerificationCodeListener continues the payment.
                case 2:
                    activity.dismissBaseLoadingDialog();
                    walletManager.showBonusPwdDialog(price, new VerificationCodeListener(this));
                    break;
                // Result 1 pays with an empty password and no manager. The loading dialog stays up
                // until payOrderWithPassword's callback closes it.
                case 1:
                    activity.payOrderWithPassword(orderId, "", null);
                    break;
                // Any other result ends the flow after closing the dialog, without a message.
                default:
                    activity.dismissBaseLoadingDialog();
            }
        } else {
            activity.dismissBaseLoadingDialog();
            ToastHelper.showMessage(StringDecoder.decode(""));
        }
    }
}
