package com.alipay.sdk.auth;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

/**
 * Hands the sign-in answer, a URL carrying the result, back to the app that asked.
 */
final class AuthResultSender {

    static void sendResult(Activity activity, String url) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            intent.setPackage(activity.getPackageName());
            activity.startActivity(intent);
        } catch (Throwable ignored) {
        }
    }
}
