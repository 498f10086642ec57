package net.evretro.pandapaint.paint.socket.listener;

import okhttp3.Response;

/**
 * A WebSocketListener that does nothing on any state; screens override the states they show.
 */
public class SocketStatusListener implements WebSocketListener {

    @Override
    public void onOpen(Response response) {
    }

    @Override
    public void onClosing(int code, String reason) {
    }

    @Override
    public void onClosed(int code, String reason) {
    }

    @Override
    public void onFailure(Throwable t, Response response) {
    }

    @Override
    public void onReconnecting() {
    }

    @Override
    public void onConnecting(int currentCount, int maxCount) {
    }
}
