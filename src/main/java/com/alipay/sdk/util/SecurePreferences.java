/*
 * Stores and reads strings in the app's default SharedPreferences, encrypted with Triple DES under
 * a key built from the package name. Writes encrypt and then commit; reads fetch and then decrypt.
 * Errors are swallowed, and a non-empty input giving an empty result is logged to StatReporter.
 */
package com.alipay.sdk.util;

import android.content.Context;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import app.codec.TripleDesCipher;

import com.alipay.sdk.app.stat.StatReporter;

public final class SecurePreferences {
    /**
     * Cached key; while it is empty it has not yet been computed in this process.
     */
    private static String packageKey = "";

    // Key is the package name padded with zeros to 24 characters.
    private static String getPackageKey(Context context) {
        if (TextUtils.isEmpty(packageKey)) {
            String str = "";
            try {
                str = context.getApplicationContext().getPackageName();
            } catch (Throwable e) {
            }
            // A 20-character package name gets four zeros appended, while a name longer than 24
            // characters is cut to its first 24.
            packageKey = (str + "0000000000000000000000000000").substring(0, 24);
        }
        return packageKey;
    }

    public static void remove(Context context, String str) {
        try {
            PreferenceManager.getDefaultSharedPreferences(context).edit().remove(str).commit();
        } catch (Throwable e) {
        }
    }

    public static void putEncrypted(Context context, String str, String str2) {
        try {
            String encryptToBase64 = TripleDesCipher.encryptToBase64(getPackageKey(context), str2);
            if (!TextUtils.isEmpty(str2) && TextUtils.isEmpty(encryptToBase64)) {
                StatReporter.logInfo("cp", "TriDesDecryptError", String.format("%s,%s", new Object[]{str, str2}));
            }
            PreferenceManager.getDefaultSharedPreferences(context).edit().putString(str, encryptToBase64).commit();
        } catch (Throwable e) {
        }
    }

    public static String getDecrypted(Context context, String str, String str2) {
        String str3 = null;
        try {
            // The caller's default replaces a missing entry and is decrypted like a stored value;
            // the method returns null when the value is empty or an exception is thrown.
            str2 = PreferenceManager.getDefaultSharedPreferences(context).getString(str, str2);
            if (!TextUtils.isEmpty(str2)) {
                str3 = TripleDesCipher.decryptFromBase64(getPackageKey(context), str2);
            }
            if (!TextUtils.isEmpty(str2) && TextUtils.isEmpty(str3)) {
                StatReporter.logInfo("cp", "TriDesEncryptError", String.format("%s,%s", new Object[]{str, str2}));
            }
        } catch (Exception e) {
        }
        return str3;
    }
}
