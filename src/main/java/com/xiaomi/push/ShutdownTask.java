/*
 * Job queued by AbstractConnection2.shutdownAsync that disconnects the service with the stored
 * code and exception when processed; its description shows both values.
 */
package com.xiaomi.push;

import com.xiaomi.push.service.XMPushService;

class ShutdownTask extends XMPushService.Job {
    final AbstractConnection2 connection;
    final int errorCode;
    final Exception error;

    ShutdownTask(AbstractConnection2 abstractConnection2, int i, int errorCode, Exception exc) {
        // The first int goes to the base Job; shutdownAsync passes 2.
        super(i);
        this.connection = abstractConnection2;
        this.errorCode = errorCode;
        this.error = exc;
    }

    @Override
    public String getDesc() {
        return "shutdown the connection. " + this.errorCode + ", " + this.error;
    }

    @Override
    public void process() {
        this.connection.service.disconnect(this.errorCode, this.error);
    }
}
