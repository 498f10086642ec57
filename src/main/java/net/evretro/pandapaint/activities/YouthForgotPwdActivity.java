/*
 * Only sets the activity_youth_forgot_pwd layout; the view, listener and data hooks are empty, and
 * shouldCheckFangchenmi returns false.
 */
package net.evretro.pandapaint.activities;

import android.os.Bundle;

import net.evretro.pandapaint.R;

public class YouthForgotPwdActivity extends BaseActivity {


    @Override
    protected void setActiContentView() {
        setContentView(R.layout.activity_youth_forgot_pwd);
    }

    @Override
    protected void initView() {

    }

    @Override
    protected void bindListener() {

    }

    @Override
    protected void initData(Bundle savedInstanceState) {

    }

    @Override
    public boolean shouldCheckFangchenmi() {
        return false;
    }
}
