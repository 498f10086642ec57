/*
 * Callbacks a connection fires as it starts connecting, connects, fails to connect or disconnects.
 * DefaultDebugger implements it by logging each event.
 */
package com.xiaomi.push;

/**
 * Told of the connection's state changes.
 */
public interface ConnectionListener {
    void onConnected(AbstractConnection connection);

    void onConnecting(AbstractConnection connection);

    void onConnectionFailed(AbstractConnection connection, Exception e);

    void onDisconnected(AbstractConnection connection, int reason, Exception e);
}
