/*
 * Records the current time under the job's key in the scheduler's preferences after each run,
 * unless the flag is set; startPeriodicJobInternal reads it back to delay restarts.
 */
package com.xiaomi.push;

class PersistJobTimeTask extends JobScheduler.JobTask {
    final String jobKey;
    final boolean persistTime;
    final JobScheduler outer;

    PersistJobTimeTask(JobScheduler jobScheduler, JobScheduler.Job job, boolean persistTime, String jobKey) {
        super(job);
        this.outer = jobScheduler;
        this.persistTime = persistTime;
        this.jobKey = jobKey;
    }

    @Override
    void onBeforeRun() {
        super.onBeforeRun();
    }

    @Override
    void onAfterRun() {
        if (!this.persistTime) {
            this.outer.preferences.edit().putLong(this.jobKey, System.currentTimeMillis()).commit();
        }
    }
}
