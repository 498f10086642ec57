/*
 * Attaches itself to a connection as a listener in its constructor, so constructing it is the only
 * setup needed. Each state callback then writes one debug line tagged with the connection's
 * connectionId.
 */
package com.xiaomi.push;

import app.log.api.Logger;

/**
 * Logs the connection's state changes when debugging is on.
 */
class DefaultDebugger implements ConnectionDebugger, ConnectionListener {
    DefaultDebugger(AbstractConnection connection) {
        // Registering here means each instance built for the same connection adds one more
        // listener, and each event is then logged once per instance.
        connection.addConnectionListener(this);
    }

    @Override
    public void onConnected(AbstractConnection connection) {
        Logger.logDebug("SMACK connected " + connection.connectionId);
    }

    @Override
    public void onConnecting(AbstractConnection connection) {
        Logger.logDebug("SMACK connecting " + connection.connectionId);
    }

    @Override
    public void onConnectionFailed(AbstractConnection connection, Exception e) {
        Logger.logDebug("SMACK connection failed " + connection.connectionId + " " + e);
    }

    @Override
    public void onDisconnected(AbstractConnection connection, int reason, Exception e) {
        Logger.logDebug("SMACK disconnected " + connection.connectionId + " " + reason + " " + e);
    }
}
