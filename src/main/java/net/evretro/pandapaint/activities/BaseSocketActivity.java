/*
 * Keeps a WebSocketClient alive while the activity is in use. onPause pauses message delivery and
 * schedules a close for 90 s later. onResume cancels that task, then either resumes the existing
 * client or, if the timeout closed it, reconnects with the stored URL and listener and calls
 * onReconnected. finish and onDestroy cancel pending tasks and close the client. Subclasses open
 * the connection with connectSocket, send with sendBytes and may override onDataReceived.
 */
package net.evretro.pandapaint.activities;

import android.os.Handler;

import net.evretro.pandapaint.paint.model.WebSocketDataEntity;
import net.evretro.pandapaint.paint.socket.listener.WebSocketListener;
import net.evretro.pandapaint.paint.socket.client.WebSocketClient;

public abstract class BaseSocketActivity extends BaseActivity {

    protected WebSocketClient socketClient;

    /**
     * Created with the no-argument constructor while the activity is built, so the timeout runs on
     * that thread's Looper.
     */
    private Handler handler = new Handler();

    // socket URL
    private String socketUrl;

    // socket 监听器
    private WebSocketListener socketListener;

    // 是否需要重新连接
    private boolean needsReconnect = false;

    // 定时关闭socket任务
    private Runnable timeoutTask = new Runnable() {
        @Override
        public void run() {
            // 如果停留时间过长，则关闭socket连接
            if (socketClient != null && socketClient.getStatus() != -1) {
                closeSocket();
                // 重新连接，等待activity resume 时使用
                needsReconnect = true;
            }
        }
    };

    /**
     * 关闭socket连接
     */
    private void closeSocket() {
        // Detaches, stops reconnecting, closes, then drops the client. Setting it to null makes
        // later calls do nothing, so finish and onDestroy can both call this.
        if (socketClient != null) {
            socketClient.detach(this);

            // 停止重连
            socketClient.stopReconnect();
            // 关闭连接
            socketClient.close();

            socketClient = null;
        }
    }

    @Override
    public void finish() {
        super.finish();
        // 移除所有未执行定时任务
        handler.removeCallbacksAndMessages(null);
        closeSocket();
    }

    /**
     * 连接服务器
     */
    protected final void connectSocket(String url, WebSocketListener socketListener) {
        this.socketUrl = url;
        this.socketListener = socketListener;
        this.socketClient = new WebSocketClient(url, socketListener);
        this.socketClient.connect();
    }

    protected boolean sendBytes(final byte[] data) {
        // Returns false when there is no client or no data, and otherwise returns the client's
        // result.
        return (socketClient != null && data != null) && socketClient.send(data);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // 移除所有未执行的任务
        handler.removeCallbacksAndMessages(null);
        closeSocket();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // 停止接收socket 消息
        if (socketClient != null) {
            socketClient.setPaused(true);
        }
        // 90s 后执行关闭socket 的任务
        handler.postDelayed(timeoutTask, 90 * 1000);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // 恢复socket生命周期
        handler.removeCallbacksAndMessages(null);
        if (this.socketClient != null) {
            this.socketClient.attach(this);
            this.socketClient.setPaused(false);
        } else if (needsReconnect) {
            // 需要时重新连接socket
            connectSocket(socketUrl, socketListener);
            this.socketClient.attach(this);
            needsReconnect = false;
            onReconnected();
        }
    }

    /**
     * socket 重连时调用，可重写此方法实现重连执行的逻辑
     */
    protected void onReconnected() {
    }

    /**
     * 接收到服务端返回的数据
     */
    public void onDataReceived(WebSocketDataEntity dataEntity) {
    }
}
