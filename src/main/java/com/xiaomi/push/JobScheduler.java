/*
 * Runs one-shot and periodic jobs on a single background thread, allowing one pending job per key.
 * Each job is wrapped in a task whose after-run hook either frees its key or stores the run time
 * in the 'mipush_extra' preferences, which later sets a periodic job's first delay. The
 * key-to-future map is guarded by lock; periodic keys are freed only by cancelJob.
 */
package com.xiaomi.push;

import android.content.Context;
import android.content.SharedPreferences;

import app.log.api.Logger;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class JobScheduler {
    private static volatile JobScheduler instance;
    private ScheduledThreadPoolExecutor executor;
    /**
     * Maps each key to its pending future; package-visible so the task subclasses can remove
     * entries, and touched only while holding lock.
     */
    Map<String, ScheduledFuture> jobs;
    Object lock;
    SharedPreferences preferences;

    public static abstract class Job implements Runnable {
        public abstract String getJobKey();
    }

    /**
     * Runs onBeforeRun, the job, then onAfterRun in that order; if the job throws, onAfterRun is
     * skipped.
     */
    static class JobTask implements Runnable {
        Job job;

        public JobTask(Job job) {
            this.job = job;
        }

        void onBeforeRun() {
        }

        void onAfterRun() {
            throw null;
        }

        public void run() {
            onBeforeRun();
            this.job.run();
            onAfterRun();
        }
    }

    public static JobScheduler getInstance(Context context) {
        if (instance == null) {
            synchronized (JobScheduler.class) {
                if (instance == null) {
                    instance = new JobScheduler(context);
                }
            }
        }
        return instance;
    }

    private JobScheduler(Context context) {
        this.executor = new ScheduledThreadPoolExecutor(1);
        this.jobs = new HashMap();
        this.lock = new Object();
        this.preferences = context.getSharedPreferences("mipush_extra", 0);
    }

    /**
     * Builds the preference key holding a job's last run time in milliseconds.
     */
    private static String lastJobTimeKey(String jobKey) {
        return "last_job_time" + jobKey;
    }

    private ScheduledFuture getJob(Job job) {
        synchronized (this.lock) {
            return this.jobs.get(job.getJobKey());
        }
    }

    public boolean addJob(Job job) {
        return addJobDelayed(job, 0);
    }

    public void post(Runnable runnable) {
        postDelayed(runnable, 0);
    }

    /**
     * Bypasses the job map, so posted runnables are never deduplicated or cancellable by key.
     */
    public void postDelayed(Runnable runnable, int delaySeconds) {
        this.executor.schedule(runnable, (long) delaySeconds, TimeUnit.SECONDS);
    }

    public boolean startPeriodicJob(Job job, int periodSeconds) {
        return startPeriodicJobWithDelay(job, periodSeconds, 0);
    }

    public boolean startPeriodicJobWithDelay(Job job, int periodSeconds, int initialDelaySeconds) {
        return startPeriodicJobInternal(job, periodSeconds, initialDelaySeconds, false);
    }

    public boolean startPeriodicJobInternal(Job job, int periodSeconds, int initialDelaySeconds, boolean ignoreLastRunTime) {
        // Returns false for a null job or one whose key is already pending.
        if (job == null || getJob(job) != null) {
            return false;
        }
        String lastJobTimeKey = lastJobTimeKey(job.getJobKey());
        Runnable persistJobTimeTask = new PersistJobTimeTask(this, job, ignoreLastRunTime, lastJobTimeKey);
        if (!ignoreLastRunTime) {
            // Schedule the first run one period after the last recorded run
            long lastRunTime = this.preferences.getLong(lastJobTimeKey, 0);
            // Math.abs keeps the gap positive if the clock went back; a missing time reads as 0,
            // so the gap is huge and the given delay stands.
            long elapsedSeconds = Math.abs(System.currentTimeMillis() - lastRunTime) / 1000;
            // Example: period 3600, delay 0, last run 600 s ago: 600 < 3600, so the first run
            // waits 3000 s.
            if (elapsedSeconds < periodSeconds - initialDelaySeconds) {
                initialDelaySeconds = (int) (periodSeconds - elapsedSeconds);
            }
        }
        // A scheduling failure is only logged; no map entry is stored, yet the method still
        // returns true.
        try {
            ScheduledFuture scheduleAtFixedRate = this.executor.scheduleAtFixedRate(persistJobTimeTask, (long) initialDelaySeconds, (long) periodSeconds, TimeUnit.SECONDS);
            synchronized (this.lock) {
                this.jobs.put(job.getJobKey(), scheduleAtFixedRate);
            }
        } catch (Exception e) {
            Logger.logException(e);
        }
        return true;
    }

    public boolean addJobDelayed(Job job, int delaySeconds) {
        if (job == null || getJob(job) != null) {
            return false;
        }
        // The wrapper frees the key after the run, so the same key can be added again.
        Runnable removeJobTask = new RemoveJobTask(this, job);
        ScheduledFuture schedule = this.executor.schedule(removeJobTask, (long) delaySeconds, TimeUnit.SECONDS);
        synchronized (this.lock) {
            this.jobs.put(job.getJobKey(), schedule);
        }
        return true;
    }

    public boolean cancelJob(String jobKey) {
        ScheduledFuture scheduledFuture;
        synchronized (this.lock) {
            scheduledFuture = this.jobs.get(jobKey);
            if (scheduledFuture != null) {
                this.jobs.remove(jobKey);
            } else {
                return false;
            }
        }
        // The key is removed first; cancel(false) lets a run already in progress finish.
        return scheduledFuture.cancel(false);
    }
}
