/*
 * Holds a Context, a cached Wallet and the current bonus-password dialog, and drives the checks
 * and prompts shown before paying from the wallet balance. The wallet must be supplied through
 * setWallet, for example from the callback passed to addWalletListener. Until then checkPayAccess
 * returns 0 and getBalance returns 0. Failed checks show a CommonDialog whose confirm button opens
 * the wallet, phone-binding or password screen. showBonusPwdDialog creates the dialog and code
 * view that dismissDialog and resetCodeView later act on.
 */
package net.evretro.pandapaint.utils;

import android.content.Context;
import android.content.Intent;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import net.evretro.pandapaint.StringDecoder;
import net.evretro.pandapaint.R;
import net.evretro.pandapaint.activities.BindPhoneActivity;
import net.evretro.pandapaint.activities.RegisterActivity;
import net.evretro.pandapaint.activities.VerifyTipActivity;
import net.evretro.pandapaint.activities.WalletActivity;
import net.evretro.pandapaint.common.AppState;
import net.evretro.pandapaint.dialog.CommonDialog;
import net.evretro.pandapaint.fans.FansHelper;
import net.evretro.pandapaint.model.result.Wallet;
import net.evretro.pandapaint.view.VerificationCodeView;

public class WalletDialogManager {
    private Wallet wallet;
    /**
     * Assigned only in showBonusPwdDialog, together with codeView, so codeView is non-null
     * whenever this is.
     */
    private AlertDialog dialog;
    private Context context;
    private VerificationCodeView codeView;

    public WalletDialogManager(Context context){
        this.context = context;
    }

    /**
     * 支付前校验：返回 0 表示不可继续，1 表示需要绑定手机，2 表示可以支付
     */
    public int checkPayAccess(int totalMoney, boolean isImmutable, int purchaseMode, boolean hideBindPhone) {
        // This local shadows the field and holds the same value.
        Wallet wallet = getWallet();
        if (wallet == null) {
            return 0;
        }
        // Example: a balance of 50 with totalMoney 80 shows the shortage dialog and returns 0. An
        // equal amount passes.
        if (totalMoney > getBalance()) {
            showCoinLeakDialog();
            return 0;
        } else {
            int type = AppState.loginUser.getTokeninfo().getLoginType();
            // Login types 1 and 2 count as phone login.
            boolean checkPhone = type == 1 || type == 2;
            //通过手机登录或者绑定过手机后跳过
            if (!checkPhone && !wallet.isIsPhoneSeted() && !hideBindPhone) {
                return 1;
            }
            // Reached when hideBindPhone is true, or on phone login with no phone recorded in the
            // wallet. Either way the bind dialog is shown instead of returning 1.
            if (!wallet.isIsPhoneSeted()) {
                showBindPhoneDialog();
                return 0;
            } else if (!wallet.isIsPayPwdSeted()) {
                // Mode 54 selects the password-unset texts in showPwdDialog.
                showPwdDialog(54);
                return 0;
            } else {
                return 2;
            }
        }
    }

    public void dismissDialog() {
        if (dialog != null) {
            codeView.hideSoftInput();
            dialog.dismiss();
        }
    }


    public void addWalletListener(FansHelper.WalletCallback walletCallback) {
        // Only starts the balance load. The wallet field is not updated here, so the callback has
        // to call setWallet.
        FansHelper.loadBalance(AppState.loginUser.getId(), walletCallback);
    }

    public int getBalance() {
        return wallet == null ? 0 : wallet.getBalance();
    }

    public Wallet getWallet() {
        return wallet;
    }

    /**
     * 判断是否已登录
     */
    public boolean isLoggedIn() {
        // Login type -1 gives false. Every other value, including 0, counts as logged in.
        return AppState.loginUser.getTokeninfo().getLoginType() != -1;
    }

    public void resetCodeView() {
        if (codeView != null) {
            codeView.resetStatus();
        }
    }

    public void setWallet(Wallet wallet) {
        this.wallet = wallet;
    }

    public void showBindPhoneDialog() {
        CommonDialog.Builder dialog = new CommonDialog.Builder(context);
        dialog.setMessage(StringDecoder.decode(""));
        dialog.setCancelButton(R.string.cancel, null);
        dialog.setConfirmButton(StringDecoder.decode(""), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, BindPhoneActivity.class);
                intent.putExtra(StringDecoder.decode(""), true);
                // The static bindMode is set before launch, alongside the boolean extra on the
                // intent.
                BindPhoneActivity.bindMode = 0;
                context.startActivity(intent);
            }
        });
        dialog.build().show();
    }

    /**
     * Mode 54 shows the unset message with set and cancel buttons. Any other mode shows the error
     * message with forget and retry buttons. The dialog cannot be cancelled. Confirm closes any
     * bonus dialog, sets the static registerType to 3 and starts VerifyTipActivity with extra 3.
     */
    public void showPwdDialog(final int mode) {
        CommonDialog.Builder dialog = new CommonDialog.Builder(context);
        dialog.setMessage(54 == mode ? R.string.pwd_unset : R.string.bonus_pwd_error);
        dialog.setCancelable(false);
        dialog.setConfirmButton(54 == mode ? R.string.pwd_set : R.string.pwd_forget, new View.OnClickListener() {
            public void onClick(View view) {
                dismissDialog();
                Intent intent = new Intent(context, VerifyTipActivity.class);
                intent.putExtra(StringDecoder.decode(""), 3);
                RegisterActivity.registerType = 3;
                context.startActivity(intent);
            }
        });
        dialog.setCancelButton(54 == mode ? R.string.cancel : R.string.retry,
                null);
        dialog.setMessageGravity(Gravity.CENTER);
        dialog.build().show();
    }

    public void showCoinLeakDialog() {
        CommonDialog.Builder coinLeakBuilder = new CommonDialog.Builder(context);
        coinLeakBuilder.setMessage(context.getString(R.string.coin_leak));
        coinLeakBuilder.setCancelButton(R.string.cancel, null);
        coinLeakBuilder.setConfirmButton(R.string.sure, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, WalletActivity.class);
                context.startActivity(intent);
            }
        });
        coinLeakBuilder.build().show();
    }

    /**
     * Each call builds a new dialog and code view and replaces the fields, so dismissDialog and
     * resetCodeView act on the latest one. Shows the price and the cached balance, and hands
     * completeListener to the code view.
     */
    public void showBonusPwdDialog(int price, VerificationCodeView.OnCompleteListener completeListener) {
        View dialogContent = LayoutInflater.from(context).inflate(R.layout.dialog_bonus_pwd, null, false);
        dialog = new AlertDialog.Builder(context, R.style.DialogThemeRoundCorner)
                .setCancelable(true)
                .setView(dialogContent)
                .create();
        dialog.show();
        dialogContent.findViewById(R.id.iv_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                codeView.hideSoftInput();
                dialog.dismiss();
            }
        });
        ((TextView) dialogContent.findViewById(R.id.tv_count)).setText(String.valueOf(price));
        ((TextView) dialogContent.findViewById(R.id.tv_total)).setText(String.format(context.getString(R.string.sjb_remain), getBalance()));
        codeView = dialogContent.findViewById(R.id.vc_codeView);
        codeView.setOnCompleteListener(completeListener);
        // Posted to the UI thread so the keyboard request runs after the dialog's view has been
        // set up, not during show().
        codeView.post(new Runnable() {
            @Override
            public void run() {
                codeView.showSoftInput();
            }
        });
    }
}
