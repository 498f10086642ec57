package net.evretro.pandapaint.paint.socket.listener;

import okhttp3.Response;

/**
 * What a room connection reports: its state changes and the reconnect attempts. Messages go to
 * the attached activity instead (WebSocketClient.attach).
 */
public interface WebSocketListener {
    void onOpen(Response response);

    void onClosing(int code, String reason);

    void onClosed(int code, String reason);

    void onFailure(Throwable t, Response response);

    /** The connection was lost and will be opened again. */
    void onReconnecting();

    /** Attempt currentCount of at most maxCount is under way. */
    void onConnecting(int currentCount, int maxCount);
}
