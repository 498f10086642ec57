/*
 * Runnable that closes the captured AuthActivity by calling finish when it is run.
 */
package com.alipay.sdk.auth;

final class AuthActivityFinisher implements Runnable {
    final /* synthetic */ AuthActivity activity;

    AuthActivityFinisher(AuthActivity authActivity) {
        this.activity = authActivity;
    }

    public final void run() {
        this.activity.finish();
    }
}
