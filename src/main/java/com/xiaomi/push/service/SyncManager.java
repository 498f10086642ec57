/*
 * Schedules keyed background sync tasks and keeps their string settings in the "sync" preferences.
 * A lazily created singleton holds the application context and those preferences. schedule posts a
 * task only if no task with the same key is already in pendingTasks, using a random delay. On each
 * run, SyncTask.run checks whether its interval has passed since the timestamp stored under ":ts-"
 * plus its key. sync posts a SyncJobRunner at most once per hour, and not while the syncing flag
 * is set.
 */
package com.xiaomi.push.service;

import android.content.Context;
import android.content.SharedPreferences;

import com.xiaomi.push.EditorCompat;
import com.xiaomi.push.HexUtils;
import com.xiaomi.push.JobScheduler;
import com.xiaomi.push.NetworkUtils;

import java.util.concurrent.ConcurrentHashMap;

public final class SyncManager implements Syncable
{
    ConcurrentHashMap<String, SyncTask> pendingTasks = new ConcurrentHashMap<String, SyncTask>();
    /**
     * Set by sync before posting the runner; while true, further sync calls return at once.
     */
    volatile boolean syncing = false;
    Context appContext;
    private SharedPreferences prefs;

    private static volatile SyncManager instance; // 懒加载

    /**
     * Time of the last accepted sync request, kept only in memory, so the hourly limit starts over
     * with each process.
     */
    private long lastSyncTime;

    private SyncManager(Context context)
    {
        // Keeps the application context rather than the caller's, so the singleton does not hold
        // on to a short-lived context.
        this.appContext = context.getApplicationContext();
        this.prefs = context.getSharedPreferences("sync", Context.MODE_PRIVATE);
    }

    /**
     * Double-checked locking on the volatile field creates a single instance; the context passed
     * to later calls is ignored.
     */
    public static SyncManager getInstance(Context context)
    {
        if (instance == null)
        {
            synchronized (SyncManager.class)
            {
                if (instance == null)
                {
                    instance = new SyncManager(context);
                }
            }
        }
        return instance;
    }

    public static abstract class SyncTask implements Runnable
    {
        String key;
        long intervalMs;

        SyncTask(String key, long intervalMs)
        {
            this.key = key;
            this.intervalMs = intervalMs;
        }

        abstract void runSync(SyncManager manager);

        @Override
        public void run()
        {
            // Reads the singleton rather than a passed-in manager, so a task does nothing before
            // getInstance has been called.
            if (instance == null)
                return;

            Context context = instance.appContext;
            if (!NetworkUtils.isNetworkAvailable(context))
            {
                return;
            }

            // 判断周期和更新模式
            boolean doSync = false;
            // Example: with an interval of 3600000 ms and a stamp 4000000 ms old, the sync runs. A
            // key that has never run reads 0, so the difference is the whole current time and it
            // runs.
            if (System.currentTimeMillis() - instance.prefs.getLong(":ts-" + key, 0) > intervalMs)
            {
                doSync = true;
            }
            else if (HexUtils.isEnabled(context))
            {
                doSync = true;
            }

            if (doSync)
            {
                // The timestamp is stored before runSync, so a sync that throws still waits a full
                // interval before its next attempt.
                EditorCompat.apply(instance.prefs.edit().putLong(":ts-" + key, System.currentTimeMillis()));
                runSync(instance);
            }
        }
    }

    public String getSetting(String group, String key)
    {
        // Settings are stored under "group:key"; a missing one reads as an empty string, not null.
        return prefs.getString(group + ":" + key, "");
    }

    public void schedule(SyncTask task)
    {
        // putIfAbsent drops a second task with the same key while the first stays in the map, so
        // each key is posted once.
        if (pendingTasks.putIfAbsent(task.key, task) == null)
        {
            // Gives a delay from 10 to 39 inclusive, in the units postDelayed uses.
            int randomDelay = 10 + (int) (Math.random() * 30);
            JobScheduler.getInstance(appContext).postDelayed(task, randomDelay);
        }
    }

    public void putSetting(String group, String key, String value)
    {
        EditorCompat.apply(instance.prefs.edit().putString(group + ":" + key, value));
    }

    @Override
    public void sync()
    {
        if (syncing)
        {
            return;
        }
        long now = System.currentTimeMillis();
        // The limit is 3600000 ms. Example: a call 59 minutes after the last accepted one returns,
        // and one at 60 minutes or later proceeds. lastSyncTime starts at 0, so the first call
        // passes.
        if (now - lastSyncTime < 1000l * 60l * 60l)
        {
            return;
        }
        lastSyncTime = now;

        syncing = true;
        // Gives a delay from 0 to 9 inclusive, in the units postDelayed uses.
        int randomDelay = (int) (Math.random() * 10);
        JobScheduler.getInstance(appContext).postDelayed(new SyncJobRunner(this), randomDelay);
    }

}
