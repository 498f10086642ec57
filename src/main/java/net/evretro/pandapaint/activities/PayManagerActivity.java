/*
 * Payment settings screen whose only action is a row that opens the verification step for
 * resetting the payment password. Its topBar and rl_reset_pay_pwds fields are filled by
 * PayManagerActivity_ViewBinding, so they must be bound before initView touches them.
 */
package net.evretro.pandapaint.activities;

import android.content.Intent;
import android.os.Bundle;
import android.widget.RelativeLayout;

import butterknife.BindView;

import net.evretro.pandapaint.StringDecoder;
import net.evretro.pandapaint.R;
import net.evretro.pandapaint.view.TopBar;

public class PayManagerActivity extends BaseActivity{

    @BindView(R.id.topBar)
    TopBar topBar;

    @BindView(R.id.rl_reset_pay_pwds)
    RelativeLayout rl_reset_pay_pwds;

    @Override
    protected void setActiContentView() {
        setContentView(R.layout.activity_pay_manager);
    }

    @Override
    protected void initView() {
        topBar.setTitle(getString(R.string.wallet_pay_manager));
        topBar.setNavigationClickListener(null);
    }

    @Override
    protected void bindListener() {
        rl_reset_pay_pwds.setOnClickListener(v->{
            // Both the intent extra and the static RegisterActivity.registerType carry 3; the
            // static is shared app-wide and keeps that value after this screen until something
            // else assigns it.
            Intent intent=new Intent(PayManagerActivity.this, VerifyTipActivity.class);
            intent.putExtra(StringDecoder.decode(""), 3);
            RegisterActivity.registerType = 3;
            PayManagerActivity.this.startActivity(intent);
        });
    }

    @Override
    protected void initData(Bundle bundle) {

    }
}
