/*
 * Shows the screen for when youth mode is off, with a button to open it. On click, a user whose
 * token login type is 1 or 2 goes to VerifyTipActivity with register type 5 and this screen
 * finishes. Every other case, including a missing user or token info, goes to YouthPwdActivity
 * with mode 1. initData shows a loading dialog and registers a wallet listener that closes it on
 * success or failure and stores a loaded wallet.
 */
package net.evretro.pandapaint.activities;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;

import com.scwang.smart.refresh.layout.util.SmartUtil;

import net.evretro.pandapaint.StringDecoder;
import net.evretro.pandapaint.fans.FansHelper;
import net.evretro.pandapaint.R;
import net.evretro.pandapaint.common.AppState;
import net.evretro.pandapaint.model.LoginUser;
import net.evretro.pandapaint.model.result.Wallet;
import net.evretro.pandapaint.theme.ThemeDrawables;
import net.evretro.pandapaint.theme.ThemeUtils;
import net.evretro.pandapaint.utils.WalletDialogManager;

public class YouthClosedActivity extends BaseActivity {

    private View openYouthView;

    private WalletDialogManager walletHelper;

    @Override
    protected void setActiContentView() {
        setContentView(R.layout.activity_youth_closed);
    }

    @Override
    protected void initView() {
        // The accent color from the current theme fills an 8dp rounded background for the open
        // button.
        int colorAccent = ThemeUtils.resolveAttrFromContext(this,R.attr.colorAccent).data;
        openYouthView = findViewById(R.id.open_youth);
        Drawable normal = ThemeDrawables.createSolidRoundedDrawable(SmartUtil.dp2px(8f),colorAccent);
        openYouthView.setBackground(normal);
        // initData calls walletHelper, so this setup must run before initData.
        walletHelper= new WalletDialogManager(this);
    }

    @Override
    protected void bindListener() {
        openYouthView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Starts false so a null user or null token info falls through to the password
                // screen.
                boolean isThirdLogin = false;
                LoginUser loginUser = AppState.loginUser;
                if (loginUser!=null && loginUser.getTokeninfo()!=null) {
                    int logintype = loginUser.getTokeninfo().getLoginType();
                    if (logintype == 1 || logintype == 2) {
                        isThirdLogin = true;
                    }
                }

                if (isThirdLogin) {
                    Intent intent = new Intent(mActivity, VerifyTipActivity.class);
                    intent.putExtra(StringDecoder.decode(""), 5);
                    // The register type is set both in the intent extra and in RegisterActivity's
                    // static field, which other screens can read.
                    RegisterActivity.registerType = 5;
                    startActivity(intent);
                    finish();
                } else {
                    // Mode 1 here, where YouthOpenedActivity's close button passes 3.
                    YouthPwdActivity.launch(YouthClosedActivity.this, 1,null,false,false);
                }
            }
        });
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        // The dialog stays up until one of the two callbacks fires; both dismiss it.
        showBaseLoadingDialog();
        walletHelper.addWalletListener(new FansHelper.WalletCallback() {
            @Override
            public void onFailure() {
                YouthClosedActivity.this.dismissBaseLoadingDialog();
            }

            @Override
            public void onBalanceLoaded(Wallet t) {
                YouthClosedActivity.this.dismissBaseLoadingDialog();
                walletHelper.setWallet(t);
            }
        });

    }


    @Override
    public boolean shouldCheckFangchenmi() {
        return false;
    }
}
