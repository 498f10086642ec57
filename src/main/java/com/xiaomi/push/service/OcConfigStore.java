/*
 * Process-wide store of OC settings, kept in the mipush_oc SharedPreferences file and keyed by
 * integer ids. Each id has two slots: saveCustom writes custom_oc_<id> and saveNormal writes
 * normal_oc_<id>. The getters read the custom slot first, then the normal slot, and fall back to
 * the caller's default. Callbacks added with addCallback are deduplicated by key, and
 * notifyCallbacks runs them outside the store's lock.
 */
package com.xiaomi.push.service;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Pair;

import app.log.api.Logger;
import com.xiaomi.push.CollectionUtils;
import com.xiaomi.push.SecretKeyUtils;
import com.xiaomi.push.UploadSetting;

import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

public class OcConfigStore {
    /**
     * volatile is needed so that the double-checked locking in getInstance publishes a fully
     * constructed instance.
     */
    private static volatile OcConfigStore instance;
    private HashSet<OcCallback> callbacks = new HashSet<>();
    protected SharedPreferences prefs;

    private OcConfigStore(Context context) {
        // Mode 0 is Context.MODE_PRIVATE.
        this.prefs = context.getSharedPreferences("mipush_oc", 0);
    }

    public static OcConfigStore getInstance(Context context) {
        // Only the first caller's context is used; once the instance exists, later contexts have
        // no effect.
        if (instance == null) {
            synchronized (OcConfigStore.class) {
                if (instance == null) {
                    instance = new OcConfigStore(context);
                }
            }
        }
        return instance;
    }

    private String getNormalKey(int i) {
        return "normal_oc_" + i;
    }

    /**
     * Values that are not Integer, Long, String or Boolean are skipped, and their key is left
     * untouched.
     */
    private void putValue(SharedPreferences.Editor editor, Pair<Integer, Object> pair, String str) {
        Object obj = pair.second;
        if (obj instanceof Integer) {
            editor.putInt(str, ((Integer) obj).intValue());
        } else if (obj instanceof Long) {
            editor.putLong(str, ((Long) obj).longValue());
        } else if (obj instanceof String) {
            String str2 = (String) obj;
            // Only the normal slot of the AppIsInstalledList setting is encrypted here; the custom
            // slot stores the string as given, and getString returns whatever string is stored.
            if (str.equals(getNormalKey(UploadSetting.AppIsInstalledList.getValue()))) {
                str2 = SecretKeyUtils.encrypt(str2);
            }
            editor.putString(str, str2);
        } else if (obj instanceof Boolean) {
            editor.putBoolean(str, ((Boolean) obj).booleanValue());
        }
    }

    private String getCustomKey(int i) {
        return "custom_oc_" + i;
    }

    public boolean getBoolean(int i, boolean z) {
        String customKey = getCustomKey(i);
        // A custom value wins even when a normal one exists; with custom_oc_5=false and
        // normal_oc_5=true, getBoolean(5, true) returns false.
        if (this.prefs.contains(customKey)) {
            return this.prefs.getBoolean(customKey, false);
        }
        String normalKey = getNormalKey(i);
        if (this.prefs.contains(normalKey)) {
            return this.prefs.getBoolean(normalKey, false);
        }
        return z;
    }

    public int getInt(int i, int i2) {
        String customKey = getCustomKey(i);
        if (this.prefs.contains(customKey)) {
            // Reading a key that was stored with another type makes SharedPreferences throw
            // ClassCastException; for example, a String saved for an id read through getInt.
            return this.prefs.getInt(customKey, 0);
        }
        String normalKey = getNormalKey(i);
        if (this.prefs.contains(normalKey)) {
            return this.prefs.getInt(normalKey, 0);
        }
        return i2;
    }

    public String getString(int i, String str) {
        String customKey = getCustomKey(i);
        if (this.prefs.contains(customKey)) {
            return this.prefs.getString(customKey, null);
        }
        String normalKey = getNormalKey(i);
        if (this.prefs.contains(normalKey)) {
            return this.prefs.getString(normalKey, null);
        }
        return str;
    }

    public synchronized void clearCallbacks() {
        this.callbacks.clear();
    }

    public synchronized void addCallback(OcCallback ocCallback) {
        // OcCallback equality uses only the key, so a later callback with the same key is dropped
        // and the first one stays registered.
        if (!this.callbacks.contains(ocCallback)) {
            this.callbacks.add(ocCallback);
        }
    }

    public void saveNormal(List<Pair<Integer, Object>> list) {
        if (CollectionUtils.isNullOrEmpty(list)) {
            return;
        }
        // All pairs go into one editor and one synchronous commit, so the batch is written
        // together.
        SharedPreferences.Editor edit = this.prefs.edit();
        for (Pair<Integer, Object> pair : list) {
            Integer k = pair.first;
            // Pairs with a null key or a null value are skipped, so saveNormal never removes an
            // existing normal value.
            if (k != null && pair.second != null) {
                putValue(edit, pair, getNormalKey(k.intValue()));
            }
        }
        edit.commit();
    }

    void notifyCallbacks() {
        Logger.logDebug("OC_Callback : receive new oc data");
        // Callbacks are copied while holding the lock and run after releasing it, so a callback
        // can add or clear callbacks without deadlock or a ConcurrentModificationException.
        HashSet hashSet = new HashSet();
        synchronized (this) {
            hashSet.addAll(this.callbacks);
        }
        Iterator it = hashSet.iterator();
        while (it.hasNext()) {
            OcCallback ocCallback = (OcCallback) it.next();
            if (ocCallback != null) {
                ocCallback.run();
            }
        }
        hashSet.clear();
    }

    public void saveCustom(List<Pair<Integer, Object>> list) {
        if (CollectionUtils.isNullOrEmpty(list)) {
            return;
        }
        SharedPreferences.Editor edit = this.prefs.edit();
        for (Pair<Integer, Object> pair : list) {
            Integer k = pair.first;
            if (k != null) {
                String customKey = getCustomKey(k.intValue());
                // A null value deletes the custom slot, so later reads fall back to the normal
                // value or the default.
                if (pair.second == null) {
                    edit.remove(customKey);
                } else {
                    putValue(edit, pair, customKey);
                }
            }
        }
        edit.commit();
    }

    /**
     * Runnable whose identity is its int key alone; the string constructor argument is not stored.
     */
    public static abstract class OcCallback implements Runnable {
        private int key;

        public OcCallback(int i, String str) {
            this.key = i;
        }

        protected abstract void execute();

        public boolean equals(Object obj) {
            return (obj instanceof OcCallback) && this.key == ((OcCallback) obj).key;
        }

        public int hashCode() {
            // Returning the key keeps hashCode consistent with equals for HashSet lookups.
            return this.key;
        }

        /**
         * run is final and delegates to execute, so subclasses supply their behavior only through
         * execute.
         */
        public final void run() {
            execute();
        }
    }
}
