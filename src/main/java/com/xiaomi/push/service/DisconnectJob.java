/*
 * Job that tears down the service's current connection by reporting error 15 to it and then
 * clearing the service's connection reference.
 */
package com.xiaomi.push.service;

class DisconnectJob extends XMPushService.Job {
    final XMPushService service;

    DisconnectJob(XMPushService xMPushService, int i) {
        super(i);
        this.service = xMPushService;
    }

    @Override // com.xiaomi.push.service.XMPushService.Job
    public String getDesc() {
        return "disconnect for service destroy.";
    }

    @Override // com.xiaomi.push.service.XMPushService.Job
    public void process() {
        // Because the field is set to null afterwards, a second run finds no connection and does
        // nothing.
        if (this.service.connection != null) {
            this.service.connection.handleError(15, null);
            this.service.connection = null;
        }
    }
}
