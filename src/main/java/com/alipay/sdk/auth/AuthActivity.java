package com.alipay.sdk.auth;

import android.app.Activity;

/**
 * The Alipay sign-in page: where it sends the user back to, and whether the user went on past a
 * certificate warning.
 */
public class AuthActivity extends Activity {
    String redirectUrl;
    boolean sslProceeded;
}
