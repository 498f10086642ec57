/*
 * Opens a socket through one shared OkHttpClient, and OkHttp's callbacks run on its own threads:
 * they update the volatile status and hand each listener call and message delivery to a
 * main-thread Handler. Every callback first checks that its socket is still the current webSocket,
 * so a socket replaced by a later open() or dropped by close() or disconnect() goes quiet. A close
 * or failure calls scheduleReconnect, which posts reconnectTask after a growing delay, and close()
 * sets closedByUser so nothing reopens. Parsed messages queue in heldMessages, whose lock also
 * guards activity and paused, and deliverHeld drains them.
 */
package net.evretro.pandapaint.paint.socket.client;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import net.evretro.pandapaint.activities.BaseSocketActivity;
import net.evretro.pandapaint.paint.model.WebSocketDataEntity;
import net.evretro.pandapaint.paint.socket.listener.WebSocketListener;
import net.evretro.pandapaint.utils.JsonUtils;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.WebSocket;
import okio.ByteString;

/**
 * The connection to a multiplayer room, over OkHttp's WebSocket. Each text message is a JSON
 * WebSocketDataEntity handed to the attached activity on the main thread, in the order received;
 * messages that come while the client is paused are held and handed on when it resumes. A connection that is lost without close() is
 * opened again, up to MAX_RECONNECT times with a growing pause.
 */
public class WebSocketClient {
    public static final int STATUS_CLOSED = -1;
    public static final int STATUS_CONNECTING = 0;
    public static final int STATUS_OPEN = 1;
    /**
     * Limit on attempts in a row, since a successful onOpen resets reconnectCount to 0.
     */
    private static final int MAX_RECONNECT = 10;

    /**
     * Shared by every client and created on first use in client().
     */
    private static OkHttpClient httpClient;

    private final String url;
    private final WebSocketListener listener;
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Parsed messages waiting for delivery; its monitor also guards activity and paused, which
     * deliverHeld reads together with the list.
     */
    private final ArrayList<WebSocketDataEntity> heldMessages = new ArrayList<>();
    private WebSocket webSocket;
    private BaseSocketActivity activity;
    /**
     * Volatile because OkHttp threads write it while send() and the main thread read it.
     */
    private volatile int status = STATUS_CLOSED;
    private boolean paused = false;
    private boolean closedByUser = false;
    private boolean reconnectEnabled = true;
    private int reconnectCount = 0;

    private final Runnable reconnectTask = new Runnable() {
        @Override
        public void run() {
            // Runs on the main thread after the delay; if connect() or another open() has begun
            // meanwhile, status is no longer closed and no second socket is opened.
            if (!closedByUser && reconnectEnabled && status == STATUS_CLOSED) {
                open();
            }
        }
    };

    public WebSocketClient(String url, WebSocketListener listener) {
        this.url = url;
        this.listener = listener;
    }

    private static synchronized OkHttpClient client() {
        if (httpClient == null) {
            // The 20 s ping keeps the socket alive and lets OkHttp notice a dead peer; a read
            // timeout of 0 means no read timeout, so a quiet room does not drop the connection.
            httpClient = new OkHttpClient.Builder()
                    .pingInterval(20, TimeUnit.SECONDS)
                    .connectTimeout(10, TimeUnit.SECONDS)
                    .readTimeout(0, TimeUnit.SECONDS)
                    .build();
        }
        return httpClient;
    }

    public void connect() {
        // Starts afresh: clears an earlier close() or stopReconnect() and the attempt count, so
        // the first attempt is reported as 1 of 10.
        closedByUser = false;
        reconnectEnabled = true;
        reconnectCount = 0;
        open();
    }

    private synchronized void open() {
        status = STATUS_CONNECTING;
        if (listener != null) {
            // Reports reconnectCount + 1: the first open shows 1 of 10, and the open after the
            // first loss shows 2 of 10 because scheduleReconnect has already raised the count to
            // 1.
            listener.onConnecting(reconnectCount + 1, MAX_RECONNECT);
        }
        final Request request = new Request.Builder().url(url).build();
        webSocket = client().newWebSocket(request, new okhttp3.WebSocketListener() {
            @Override
            public void onOpen(WebSocket socket, Response response) {
                if (socket != webSocket) {
                    return;
                }
                status = STATUS_OPEN;
                // A later loss therefore starts again from a 1 s delay.
                reconnectCount = 0;
                handler.post(() -> {
                    if (listener != null) {
                        listener.onOpen(response);
                    }
                });
            }

            @Override
            public void onMessage(WebSocket socket, String text) {
                if (socket == webSocket) {
                    receive(text);
                }
            }

            @Override
            public void onMessage(WebSocket socket, ByteString bytes) {
                if (socket == webSocket) {
                    receive(bytes.utf8());
                }
            }

            @Override
            public void onClosing(WebSocket socket, int code, String reason) {
                // Answers the peer's close so the closing handshake completes and onClosed
                // follows; this runs before the identity check so that stale sockets also finish
                // closing.
                socket.close(code, reason);
                if (socket == webSocket) {
                    handler.post(() -> {
                        if (listener != null) {
                            listener.onClosing(code, reason);
                        }
                    });
                }
            }

            @Override
            public void onClosed(WebSocket socket, int code, String reason) {
                if (socket != webSocket) {
                    return;
                }
                status = STATUS_CLOSED;
                handler.post(() -> {
                    if (listener != null) {
                        listener.onClosed(code, reason);
                    }
                    // Runs after the listener on the main thread, so scheduleReconnect's
                    // onReconnecting call comes after onClosed.
                    scheduleReconnect();
                });
            }

            @Override
            public void onFailure(WebSocket socket, Throwable t, Response response) {
                if (socket != webSocket) {
                    return;
                }
                status = STATUS_CLOSED;
                handler.post(() -> {
                    if (listener != null) {
                        listener.onFailure(t, response);
                    }
                    scheduleReconnect();
                });
            }
        });
    }

    private void receive(String text) {
        // Called on an OkHttp thread; text that does not parse to an entity is dropped.
        WebSocketDataEntity entity = JsonUtils.parseObject(WebSocketDataEntity.class, text);
        if (entity == null) {
            return;
        }
        synchronized (heldMessages) {
            heldMessages.add(entity);
        }
        // Each message posts its own drain; a drain that finds the list already emptied, or
        // delivery blocked, returns without effect.
        handler.post(this::deliverHeld);
    }

    private void scheduleReconnect() {
        // After the tenth failed attempt in a row it stops, leaving the client closed until
        // connect() or disconnect().
        if (closedByUser || !reconnectEnabled || reconnectCount >= MAX_RECONNECT) {
            return;
        }
        reconnectCount++;
        if (listener != null) {
            listener.onReconnecting();
        }
        handler.removeCallbacks(reconnectTask);
        // The delay grows by one second per attempt, capped at 10 s: attempt 1 waits 1 s, attempt
        // 4 waits 4 s, attempt 10 waits 10 s. Removing the task first keeps only one pending at a
        // time.
        handler.postDelayed(reconnectTask, Math.min(1000L * reconnectCount, 10000L));
    }

    public boolean send(byte[] data) {
        // Reads the field once because close() or disconnect() may null it from another thread;
        // returns false when not open or when OkHttp does not queue the frame.
        WebSocket socket = webSocket;
        return socket != null && status == STATUS_OPEN && socket.send(ByteString.of(data));
    }

    /** STATUS_CLOSED, STATUS_CONNECTING or STATUS_OPEN. */
    public int getStatus() {
        return status;
    }

    /** Drops the current connection; it is then opened anew like a lost one. */
    public void disconnect() {
        WebSocket socket = webSocket;
        // Nulling webSocket before cancel makes the cancelled socket's onFailure ignored, so this
        // path reopens only through the task posted below, with the count back at zero.
        webSocket = null;
        status = STATUS_CLOSED;
        if (socket != null) {
            socket.cancel();
        }
        closedByUser = false;
        reconnectEnabled = true;
        reconnectCount = 0;
        handler.removeCallbacks(reconnectTask);
        handler.post(reconnectTask);
    }

    public void stopReconnect() {
        reconnectEnabled = false;
        handler.removeCallbacks(reconnectTask);
    }

    public void close() {
        closedByUser = true;
        handler.removeCallbacks(reconnectTask);
        // Because webSocket is nulled, the socket's own closing callbacks are ignored, so the
        // listener hears no onClosing or onClosed for it.
        WebSocket socket = webSocket;
        webSocket = null;
        status = STATUS_CLOSED;
        if (socket != null) {
            // 1000 is the WebSocket normal-closure code.
            socket.close(1000, null);
        }
    }

    public void attach(BaseSocketActivity activity) {
        synchronized (heldMessages) {
            this.activity = activity;
        }
        // Hands the new activity at once any messages that arrived while none was attached, unless
        // paused.
        deliverHeld();
    }

    public void detach(BaseSocketActivity activity) {
        synchronized (heldMessages) {
            // Only the attached activity can detach, so a late detach from an old screen leaves a
            // newer attached one in place.
            if (this.activity == activity) {
                this.activity = null;
            }
        }
    }

    public void setPaused(boolean paused) {
        synchronized (heldMessages) {
            this.paused = paused;
        }
        // Resuming delivers what was held, in receipt order; pausing only makes deliverHeld return
        // while messages keep accumulating.
        if (!paused) {
            deliverHeld();
        }
    }

    private void deliverHeld() {
        ArrayList<WebSocketDataEntity> messages;
        BaseSocketActivity target;
        synchronized (heldMessages) {
            if (paused || activity == null || heldMessages.isEmpty()) {
                return;
            }
            // Copies and clears under the lock, then calls the activity outside it, so receive()
            // on OkHttp threads is not blocked during onDataReceived and newer messages wait for
            // the next drain.
            messages = new ArrayList<>(heldMessages);
            heldMessages.clear();
            target = activity;
        }
        for (WebSocketDataEntity entity : messages) {
            target.onDataReceived(entity);
        }
    }
}
