/*
 * Login callback held by PaintActivity. On failure it shows an error toast. On success it shows a
 * success toast and hides the given view if one was supplied. Start events are ignored.
 */
package net.evretro.pandapaint.activities;

import android.view.View;

import net.evretro.pandapaint.R;
import net.evretro.pandapaint.model.result.LoginResult;
import net.evretro.pandapaint.utils.LoginHelper;
import net.evretro.pandapaint.utils.ToastHelper;

class LoginInfoCallback implements LoginHelper.LoginCallback2 {
    final PaintActivity activity;
    final View view;

    LoginInfoCallback(PaintActivity activity, View view) {
        this.activity = activity;
        this.view = view;
    }

    @Override
    public void onLoginFailed(String str) {
        ToastHelper.show(R.string.get_person_info_failed, ToastHelper.ToastType.ERROR);
    }

    @Override
    public void onLoginSuccess(LoginResult loginResult) {
        ToastHelper.show(R.string.get_person_info_success, ToastHelper.ToastType.SUCCESS);
        // The view may be null, and then success only shows the toast.
        if (view != null) {
            view.setVisibility(View.GONE);
        }
    }

    @Override
    public void onLoginStart() {
    }
}
