/*
 * Keeps encrypted string values in two places: Android shared preferences, addressed by a
 * preferences name and key, and a JSON object per key that is read through SystemConfigStorage and
 * written back both as a JVM system property and as a file on external storage. Every value is
 * encrypted with CryptoUtils.getKey() before it is stored and decrypted with the same key when
 * read, so readers and writers must share that key. Both JSON methods lock the class, which keeps
 * each read-modify-write whole. Failures never reach the caller: reads return null and writes are
 * dropped.
 */
package com.alipay.apmobilesecuritysdk.storage;

import app.sdk.security.device.core.storage.ExternalStorage;
import app.sdk.security.device.core.storage.SharedPrefsStorage;
import app.sdk.security.device.core.storage.SystemConfigStorage;
import app.sdk.security.device.core.util.StringUtils;
import app.sdk.security.device.core.util.crypto.CryptoUtils;

import android.content.Context;
import android.os.Environment;

import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

public class ConfigStore {
    /**
     * Returns null for a null context, a blank name or key, a missing or blank entry ("" is the
     * default), or any failure while decrypting.
     */
    public static String getStoredValue(Context context, String prefsName, String key) {
        if (context == null || StringUtils.isBlank(prefsName) || StringUtils.isBlank(key)) {
            return null;
        }
        try {
            String string = SharedPrefsStorage.getString(context, prefsName, key, "");
            if (StringUtils.isBlank(string)) {
                return null;
            }
            // The stored text is ciphertext written by putStoredValue, so it is decrypted with the
            // same key.
            return CryptoUtils.decrypt(CryptoUtils.getKey(), string);
        } catch (Throwable t) {
            return null;
        }
    }

    public static String getJsonValue(String jsonKey, String key) {
        String result;
        // Takes the same class lock as putJsonValue, so a read does not run in the middle of that
        // method's read-modify-write.
        synchronized (ConfigStore.class) {
            if (StringUtils.isBlank(jsonKey) || StringUtils.isBlank(key)) {
                return null;
            }
            try {
                String stored = SystemConfigStorage.read(jsonKey);
                if (!StringUtils.isBlank(stored)) {
                    JSONObject json = new JSONObject(stored);
                    // getString throws when the key is absent; the catch below turns that into
                    // null.
                    result = json.getString(key);
                    if (StringUtils.isBlank(result)) {
                        result = null;
                    } else {
                        result = CryptoUtils.decrypt(CryptoUtils.getKey(), result);
                    }
                } else {
                    result = null;
                }
            } catch (Throwable t) {
                result = null;
            }
        }
        return result;
    }

    /**
     * Writes a single-entry map, so other keys under the same preferences name are not touched; a
     * failure in encryption or storage silently drops the write.
     */
    public static void putStoredValue(Context context, String prefsName, String key, String value) {
        if (StringUtils.isBlank(prefsName) || StringUtils.isBlank(key) || context == null) {
            return;
        }
        try {
            String encrypted = CryptoUtils.encrypt(CryptoUtils.getKey(), value);
            Map<String, String> values = new HashMap<String, String>();
            values.put(key, encrypted);
            SharedPrefsStorage.putAll(context, prefsName, values);
        } catch (Throwable t) {
        }
    }

    /**
     * key names both the JSON document and its file; key2 names the entry inside that document.
     */
    public static void putJsonValue(String key, String key2, String value) {
        synchronized (ConfigStore.class) {
            if (StringUtils.isBlank(key) || StringUtils.isBlank(key2)) {
                return;
            }
            try {
                String stored = SystemConfigStorage.read(key);
                JSONObject json = new JSONObject();
                // Stored text that does not parse as JSON is replaced by an empty object, which
                // drops every entry it held.
                if (StringUtils.isNotBlank(stored)) {
                    try {
                        json = new JSONObject(stored);
                    } catch (Exception e) {
                        json = new JSONObject();
                    }
                }
                // Only the key2 entry is replaced; other entries from the stored document are
                // kept.
                json.put(key2, CryptoUtils.encrypt(CryptoUtils.getKey(), value));
                String text = json.toString();
                try {
                    // setProperty can throw; that is ignored so the file step still runs.
                    System.setProperty(key, text);
                } catch (Throwable t) {
                }
                if (ExternalStorage.isAvailable()) {
                    String path = ".SystemConfig" + File.separator + key;
                    try {
                        if (ExternalStorage.isAvailable()) {
                            // The path is .SystemConfig/<key> under the external storage root.
                            // The file is rewritten in full; a directory there is left as it is.
                            File file = new File(Environment.getExternalStorageDirectory(), path);
                            // Creates .SystemConfig when it is missing; if the directory cannot be
                            // made, opening the stream throws and the catch below ignores it.
                            file.getParentFile().mkdirs();
                            try (FileOutputStream out = new FileOutputStream(file)) {
                                out.write(text.getBytes(StandardCharsets.UTF_8));
                            }
                        }
                    } catch (Exception e) {
                    }
                }
            } catch (Throwable t) {
            }
        }
    }
}
