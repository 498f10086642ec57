/*
 * Stores the account as string keys in one preferences file. registerAccount writes them after the
 * server call and reads them back through getAccount, and clearAccount wipes the whole file.
 */
package com.xiaomi.push.service;

import android.content.Context;
import android.content.SharedPreferences;

import com.xiaomi.push.ConnectionHelper;

/**
 * Keeps the service's push account in the "mipush_account" preferences.
 */
public class AccountHelper {
    public interface Callback {
        void invoke();
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("mipush_account", 0);
    }

    public static AccountInfo getAccount(Context context) {
        SharedPreferences prefs = prefs(context);
        String userId = prefs.getString("user_id", null);
        // user_id decides whether an account exists; without it the other keys are ignored.
        if (userId == null) {
            return null;
        }
        // A stored package_name wins over the context's own package name.
        return new AccountInfo(userId, prefs.getString("app_id", null), prefs.getString("app_key", null),
                prefs.getString("package_name", context.getPackageName()));
    }

    /**
     * Asks the push server for an account and keeps it.
     */
    public static AccountInfo registerAccount(Context context, String appId, String appKey, String appSecret) throws Exception {
        String userId = ConnectionHelper.createAccount(context, appId, appKey);
        // Runs only after createAccount returns, so a thrown exception stores nothing. commit
        // finishes the write before the following getAccount reads the values back.
        prefs(context).edit().putString("user_id", userId).putString("app_id", appId).putString("app_key", appKey)
                .putString("package_name", context.getPackageName()).commit();
        return getAccount(context);
    }

    public static void clearAccount(Context context) {
        // Removes every key in "mipush_account", including the request_id that
        // PacketHelper.saveRequest writes there.
        prefs(context).edit().clear().commit();
    }
}
