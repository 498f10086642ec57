/*
 * Process-wide singleton that tracks pending sync keys with retry counters, plus a per-action
 * string stored in the "mipush_extra" preferences. SyncRetryHandler checks contains and getCount
 * before each retry, then calls increment, or calls remove once the limit is reached; add starts
 * or restarts a key at zero. The in-memory list is guarded by locking on the list itself, while
 * the preference accessors lock the instance.
 */
package com.xiaomi.mipush.sdk;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class PushStatusManager {
    private static volatile PushStatusManager instance;
    private Context context;
    /**
     * Each operation probes the list with a fresh SyncRecord holding only the key, so lookup
     * depends on SyncRecord's equality. The list lives only in memory and is lost with the
     * process.
     */
    private List<SyncRecord> entries = new ArrayList();

    private PushStatusManager(Context context) {
        // Keeps the application context so the singleton does not hold the caller's context; if
        // none is returned, the given context is kept instead.
        this.context = context.getApplicationContext();
        if (this.context == null) {
            this.context = context;
        }
    }

    /**
     * Double-checked locking on the volatile field; the context from the first caller is the one
     * kept.
     */
    public static PushStatusManager getInstance(Context context) {
        if (instance == null) {
            synchronized (PushStatusManager.class) {
                if (instance == null) {
                    instance = new PushStatusManager(context);
                }
            }
        }
        return instance;
    }

    public int getCount(String key) {
        synchronized (this.entries) {
            SyncRecord record = new SyncRecord();
            record.key = key;
            // An unknown key counts as 0, the same as a key just added.
            if (!this.entries.contains(record)) {
                return 0;
            }
            Iterator<SyncRecord> it = this.entries.iterator();
            while (it.hasNext()) {
                SyncRecord next = it.next();
                if (next.equals(record)) {
                    return next.count;
                }
            }
            return 0;
        }
    }

    public synchronized String getExtra(PushActionType pushActionType) {
        // Mode 0 is private mode; an action that was never stored reads as the empty string.
        return this.context.getSharedPreferences("mipush_extra", 0).getString(pushActionType.name(), "");
    }

    public synchronized void putExtra(PushActionType pushActionType, String value) {
        SharedPreferences sharedPreferences = this.context.getSharedPreferences("mipush_extra", 0);
        // commit writes synchronously, so the value is on disk before the method returns.
        sharedPreferences.edit().putString(pushActionType.name(), value).commit();
    }

    public boolean contains(String key) {
        synchronized (this.entries) {
            SyncRecord record = new SyncRecord();
            record.key = key;
            if (this.entries.contains(record)) {
                return true;
            }
            return false;
        }
    }

    public void add(String key) {
        synchronized (this.entries) {
            SyncRecord record = new SyncRecord();
            record.count = 0;
            record.key = key;
            // Replacing any existing record resets its count to 0 and moves it to the end of the
            // list.
            if (this.entries.contains(record)) {
                this.entries.remove(record);
            }
            this.entries.add(record);
        }
    }

    public void increment(String key) {
        synchronized (this.entries) {
            SyncRecord record = new SyncRecord();
            record.key = key;
            if (this.entries.contains(record)) {
                Iterator<SyncRecord> it = this.entries.iterator();
                while (true) {
                    if (!it.hasNext()) {
                        break;
                    }
                    SyncRecord next = it.next();
                    if (record.equals(next)) {
                        record = next;
                        break;
                    }
                }
            }
            // When the key was absent, the probe itself is counted, so a first increment stores
            // the key with count 1; the remove and add move the record to the end of the list.
            record.count++;
            this.entries.remove(record);
            this.entries.add(record);
        }
    }

    public void remove(String key) {
        synchronized (this.entries) {
            SyncRecord record = new SyncRecord();
            record.key = key;
            if (this.entries.contains(record)) {
                this.entries.remove(record);
            }
        }
    }
}
