/*
 * A job that runs after a ping has gone out. If nothing has arrived on the connection since the
 * ping's send time, it shuts the connection down asynchronously with reason 22.
 */
package com.xiaomi.push;

import com.xiaomi.push.service.XMPushService;

/**
 * Closes a connection whose ping got no answer since it was sent.
 */
class ConnectionCheckTask extends XMPushService.Job {
    private final AbstractConnection2 connection;
    private final long sentTime;

    ConnectionCheckTask(AbstractConnection2 connection, int type, long sentTime) {
        super(type);
        this.connection = connection;
        this.sentTime = sentTime;
    }

    @Override
    public String getDesc() {
        return "check the ping-pong.";
    }

    @Override
    public void process() {
        // The check is strict: anything received at or after sentTime counts as an answer, and the
        // connection stays open.
        if (connection.getLastReceivedTime() < sentTime) {
            connection.shutdownAsync(22, null);
        }
    }
}
