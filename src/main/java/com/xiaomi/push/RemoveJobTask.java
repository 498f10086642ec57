/*
 * After a one-shot job runs, frees its key in the scheduler's map so the key can be scheduled
 * again.
 */
package com.xiaomi.push;

class RemoveJobTask extends JobScheduler.JobTask {
    final JobScheduler outer;

    RemoveJobTask(JobScheduler jobScheduler, JobScheduler.Job job) {
        super(job);
        this.outer = jobScheduler;
    }

    @Override
    void onAfterRun() {
        synchronized (this.outer.lock) {
            this.outer.jobs.remove(this.job.getJobKey());
        }
    }
}
