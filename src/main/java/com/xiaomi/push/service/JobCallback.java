/*
 * Adapter that turns an AccountHelper callback into running a stored job: invoke queues that job
 * on the service through executeJob.
 */
package com.xiaomi.push.service;

class JobCallback implements AccountHelper.Callback {
    final XMPushService service;
    final XMPushService.Job job;


    JobCallback(XMPushService xMPushService, XMPushService.Job job) {
        this.service = xMPushService;
        this.job = job;
    }

    @Override // com.xiaomi.push.service.AccountHelper.Callback
    public void invoke() {
        this.service.executeJob(this.job);
    }
}
