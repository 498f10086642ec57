/*
 * A job for the push service queue that, when processed, may detach the peer held by the
 * connection found through its owner.
 */
package com.xiaomi.push.service;

import app.log.api.Logger;

// Clears the connection's peer reference if it still matches this job's peer.
class ClearPeerJob extends XMPushService.Job {
    final ConnectionManager.RequestEvent.PeerInfo owner;

    ClearPeerJob(ConnectionManager.RequestEvent.PeerInfo owner, int id) {
        super(id);
        this.owner = owner;
    }

    @Override
    public String getDesc() {
        return "clear peer job";
    }

    @Override
    public void process() {
        // Compares references, so only the identical object counts; a different peer stored on the
        // connection since this job was built is left in place.
        if (this.owner.peer == this.owner.connection.peer) {
            Logger.logInfo("clean peer, chid = " + this.owner.connection.chid);
            this.owner.connection.peer = null;
        }
    }
}
