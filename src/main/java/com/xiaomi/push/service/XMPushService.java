/*
 * Apps reach the service through start intents or a Messenger. A single connected flag is changed
 * under the instance lock by connect and disconnect. Requests that arrive while the service is
 * down wait in PendingMessages until connect succeeds; connect also binds every channel known to
 * ConnectionManager, and disconnect marks them all unbound. Server messages enter through deliver.
 */
package com.xiaomi.push.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Messenger;
import android.text.TextUtils;

import app.log.api.Logger;

import com.xiaomi.push.AbstractConnection;
import com.xiaomi.push.BasePacket;
import com.xiaomi.push.CommandType;
import com.xiaomi.push.ConnectionConfig;
import com.xiaomi.push.ConnectionHelper;
import com.xiaomi.push.DecodeException;
import com.xiaomi.push.PushEnvelope;
import com.xiaomi.push.PushException;
import com.xiaomi.push.PushMetaInfo;
import com.xiaomi.push.RegistrationRequest;
import com.xiaomi.push.ServiceUtils;
import com.xiaomi.push.ThriftSerializer;

import java.util.HashMap;
import java.util.Map;

/**
 * The push service. Apps start it with REGISTER_APP, SEND_MESSAGE, UNREGISTER_APP, ... and the
 * envelope under "mipush_payload"; it keeps one connection to the push server (here the
 * in-process stand-in of ConnectionHelper), binds each app's channel on it, queues what comes
 * while it is down, and hands what the server sends to the app's PushMessageHandler, showing a
 * notification for a notified message.
 */
public class XMPushService extends Service {
    /**
     * Set in onCreate and cleared in onDestroy; volatile, so other threads see the current service
     * or null.
     */
    private static volatile XMPushService instance;

    public AbstractConnection connection;
    public ConnectionConfig connectionConfig;
    public String region = "China";
    /**
     * Set by connect and cleared by disconnect and onDestroy; volatile, so isConnected can read it
     * without taking the lock.
     */
    private volatile boolean connected;
    /**
     * Created in onCreate, so scheduleJob and scheduleTimeout must not be called before onCreate
     * has run.
     */
    private Handler handler;
    private final Map<String, Runnable> timeouts = new HashMap<>();

    /**
     * A unit of the service's work, run on the service's thread.
     */
    public static abstract class Job implements Runnable {
        /**
         * Types 4 and 5 skip the debug line in run; sendMessage uses type 4 for SendMessageJob.
         */
        protected final int type;

        public Job(int type) {
            this.type = type;
        }

        public abstract String getDesc();

        public abstract void process();

        @Override
        public void run() {
            if (type != 4 && type != 5) {
                Logger.logDebug("run job " + getDesc());
            }
            process();
        }
    }

    /**
     * Binds a channel that stands unbound, then sends the registers that waited for it.
     */
    public class UnbindJob extends Job {
        private final ConnectionManager.RequestEvent event;

        public UnbindJob(ConnectionManager.RequestEvent event) {
            super(12);
            this.event = event;
        }

        @Override
        public String getDesc() {
            return "bind the channel " + event.chid;
        }

        @Override
        public void process() {
            // The channel is bound first, then the registers waiting for it are flushed.
            bind(event);
            PendingMessages.processPendingRegisters(XMPushService.this);
        }
    }

    public class CloseConnectionJob extends Job {
        private final int reason;
        private final Exception error;

        public CloseConnectionJob(int reason, Exception error) {
            super(2);
            this.reason = reason;
            this.error = error;
        }

        @Override
        public String getDesc() {
            return "disconnect the connection.";
        }

        @Override
        public void process() {
            disconnect(reason, error);
        }
    }

    public static XMPushService getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        ServiceUtils.prepare(this);
        // Bound to the main looper, so delayed jobs and bind timeouts run on the main thread,
        // whichever thread scheduled them.
        handler = new Handler(Looper.getMainLooper());
        connectionConfig = ConnectionConfig.getDefault();
        ConnectionManager.getInstance().addListener(new ServiceStateListener(this));
        executeJob(new PrepareAccountJob(this, 14));
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        onStart(intent, startId);
        // START_STICKY asks the system to recreate the service after it is killed; such a restart
        // may pass a null intent, which onStart ignores.
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return new Messenger(new XmsfMessageHandler(this)).getBinder();
    }

    @Override
    public void onDestroy() {
        // executeJob runs the job synchronously, so the job still sees the connected flag and
        // getInstance unchanged; the next two lines clear them afterwards.
        executeJob(new DisconnectJob(this, 2));
        connected = false;
        instance = null;
        super.onDestroy();
    }

    @Override
    public void onStart(Intent intent, int startId) {
        if (intent == null) {
            return;
        }
        String action = intent.getAction();
        String packageName = intent.getStringExtra("mipush_app_package");
        if (TextUtils.isEmpty(packageName)) {
            packageName = getPackageName();
        }
        byte[] payload = intent.getByteArrayExtra("mipush_payload");
        // Registers go through handleRequest so they can wait for a bound channel; the four
        // message-style actions below all share sendMessage.
        if ("com.xiaomi.mipush.REGISTER_APP".equals(action)) {
            if (payload != null) {
                handleRequest(payload, packageName);
            }
        } else if ("com.xiaomi.mipush.SEND_MESSAGE".equals(action) || "com.xiaomi.mipush.UNREGISTER_APP".equals(action)
                || "com.xiaomi.mipush.ENABLE_PUSH_MESSAGE".equals(action) || "com.xiaomi.mipush.DISABLE_PUSH_MESSAGE".equals(action)) {
            if (payload != null) {
                sendMessage(packageName, payload, true);
            }
        } else if ("com.xiaomi.mipush.CLEAR_NOTIFICATION".equals(action)) {
            // The default -2 (extra missing) cancels nothing, -1 cancels every notification this
            // app has posted, and any other value cancels only that id.
            int notifyId = intent.getIntExtra(PushConstants.EXTRA_NOTIFY_ID, -2);
            NotificationManager nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            if (notifyId == -1) {
                nm.cancelAll();
            } else if (notifyId != -2) {
                nm.cancel(notifyId);
            }
        } else if (action == null || "com.xiaomi.push.timer".equals(action)) {
            // A null action, as on a sticky restart, or the timer action only tries to bring the
            // connection up.
            scheduleConnect(false);
        } else {
            Logger.logDebug("push service ignores " + action);
        }
    }

    /**
     * A register request: waits until the connection is up and the app's channel bound, else goes
     * out at once.
     */
    public void handleRequest(byte[] payload, String packageName) {
        PushEnvelope envelope = new PushEnvelope();
        RegistrationRequest request = new RegistrationRequest();
        try {
            ThriftSerializer.deserialize(envelope, payload);
            ThriftSerializer.deserialize(request, envelope.getPayload());
        } catch (DecodeException e) {
            Logger.logException(e);
            return;
        }
        // The register is parked when the service is disconnected or when no event under tag "5"
        // is bound.
        if (!isConnected() || ConnectionManager.getInstance().getEventsByTag("5").stream()
                .noneMatch(event -> event.status == ConnectionManager.ConnectionState.binded)) {
            PendingMessages.addPendingRegister(packageName, payload);
        }
        executeJob(new RegisterAppJob(this, request.getAppId(), request.getAppKey(), request.getRandomKey(), payload));
    }

    public boolean isConnected() {
        return connected;
    }

    public AbstractConnection getConnection() {
        return connection;
    }

    /**
     * Opens the connection and binds the known channels; then the waiting registers and messages
     * go out.
     */
    public synchronized void connect(boolean force) {
        // Being synchronized with disconnect, connect and disconnect never interleave; a call
        // while already connected returns at once.
        if (connected) {
            return;
        }
        try {
            ConnectionHelper.connect(this);
        } catch (PushException e) {
            Logger.logError("fail to connect the push server. " + e);
            // On failure the pending requests are reported with code 70000001 and the flag stays
            // false, so a later start or send tries again.
            PendingMessages.notifyPendingErrors(this, 70000001, "connect failed.");
            return;
        }
        // The flag goes up before the channels bind and the queues flush, so work done during the
        // flush sees the connection as up.
        connected = true;
        for (ConnectionManager.RequestEvent event : ConnectionManager.getInstance().getAll()) {
            bind(event);
        }
        PendingMessages.processPendingRegisters(this);
        PendingMessages.processPendingMessages(this);
    }

    private void bind(ConnectionManager.RequestEvent event) {
        // Steps the event through binding and then binded, both with reason 0; nothing is sent to
        // the server for the bind.
        event.setStatus(ConnectionManager.ConnectionState.binding, 0);
        event.setStatus(ConnectionManager.ConnectionState.binded, 0);
    }

    public void scheduleConnect(boolean force) {
        connect(force);
    }

    public void reconnect(boolean force) {
        // Disconnect returns early when already down, so reconnect also works from a disconnected
        // state.
        disconnect(0, null);
        connect(force);
    }

    public synchronized void disconnect(int reason, Exception e) {
        if (!connected) {
            return;
        }
        Logger.logInfo("disconnect " + reason + ", " + e);
        connected = false;
        if (connection != null) {
            connection.handleError(reason, e);
        }
        // Every known channel is marked unbound with the same reason, so the next connect binds
        // them all again.
        for (ConnectionManager.RequestEvent event : ConnectionManager.getInstance().getAll()) {
            event.setStatus(ConnectionManager.ConnectionState.unbind, reason);
        }
    }

    public void executeJob(Job job) {
        // Runs the job on the calling thread and returns when it has finished; nothing is queued.
        job.run();
    }

    public void submitJob(Job job) {
        executeJob(job);
    }

    public void scheduleJob(Job job, long delayMs) {
        handler.postDelayed(job, delayMs);
    }

    /**
     * A channel still binding after delayMs is closed.
     */
    public void scheduleTimeout(final String requestId, long delayMs) {
        // When it fires, each event with this request id that is still binding is closed with
        // reason 1 and "bind timeout"; events already bound are left alone.
        Runnable timeout = () -> {
            for (ConnectionManager.RequestEvent event : ConnectionManager.getInstance().getAll()) {
                if (TextUtils.equals(requestId, event.requestId) && event.status == ConnectionManager.ConnectionState.binding) {
                    closeRequest(event.appId, event.packageName, 1, "bind timeout", null);
                }
            }
        };
        synchronized (timeouts) {
            // A repeated id replaces the stored runnable, so cancelTimeout later removes only the
            // newer one from the handler.
            timeouts.put(requestId, timeout);
        }
        handler.postDelayed(timeout, delayMs);
    }

    public void cancelTimeout(String requestId) {
        Runnable timeout;
        synchronized (timeouts) {
            timeout = timeouts.remove(requestId);
        }
        if (timeout != null) {
            handler.removeCallbacks(timeout);
        }
    }

    public void closeRequest(String appId, String packageName, int reason, String message, String extra) {
        ConnectionManager.RequestEvent event = ConnectionManager.getInstance().findRequest(appId, packageName);
        if (event != null) {
            event.setStatus(ConnectionManager.ConnectionState.unbind, reason);
        }
    }

    /**
     * An app's envelope for the server: sent when connected, else kept until the connection is up.
     */
    public void sendMessage(String packageName, byte[] bytes, boolean ack) {
        if (isConnected()) {
            executeJob(new SendMessageJob(this, 4, packageName, bytes));
        } else {
            // The queued message goes out from connect once it succeeds; scheduleConnect(true)
            // makes that attempt right away, on this thread.
            PendingMessages.addPendingMessage(packageName, bytes);
            scheduleConnect(true);
        }
    }

    public void sendPackets(BasePacket[] packets) throws PushException {
        if (connection == null) {
            throw new PushException("no socket connection for packets.");
        }
        connection.sendPackets(packets);
    }

    public void updateServiceState() {
        Logger.logDebug("push clients: " + ConnectionManager.getInstance().getClientCount());
    }

    public void updateStatusNotification(int state) {
    }

    public boolean isExtremePowerMode() {
        return false;
    }

    public boolean isSuperPowerMode() {
        return false;
    }

    private Intent toApp(String packageName, byte[] bytes) {
        Intent intent = new Intent("com.xiaomi.mipush.RECEIVE_MESSAGE");
        intent.setComponent(new ComponentName(packageName, "com.xiaomi.mipush.sdk.PushMessageHandler"));
        intent.putExtra("mipush_payload", bytes);
        return intent;
    }

    /**
     * Hands an envelope from the server to its app. A message that is not pass-through is also
     * shown as a notification whose tap hands it to the app again, marked clicked.
     */
    public void deliver(PushEnvelope envelope) {
        // If serialization fails the envelope is dropped: no notification and no delivery.
        byte[] bytes = ThriftSerializer.serialize(envelope);
        if (bytes == null) {
            return;
        }
        String packageName = envelope.getPackageName();
        PushMetaInfo meta = envelope.getMetaInfo();
        // A notification is shown only for SendMessage envelopes whose meta info has passThrough
        // 0; any other envelope is only forwarded.
        if (envelope.getCommandType() == CommandType.SendMessage && meta != null && meta.getPassThrough() == 0) {
            // The tap intent carries the same bytes plus mipush_click true, so the app can tell a
            // tap from the plain delivery below.
            Intent click = toApp(packageName, bytes).putExtra("mipush_click", true);
            // FLAG_IMMUTABLE exists only from API 23, so it is added there only.
            int flags = PendingIntent.FLAG_UPDATE_CURRENT | (Build.VERSION.SDK_INT >= 23 ? PendingIntent.FLAG_IMMUTABLE : 0);
            // The notify id is also the request code, so different ids get separate pending
            // intents while a repeated id updates the same one.
            PendingIntent contentIntent = PendingIntent.getService(this, meta.getNotifyId(), click, flags);
            NotificationManager nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            Notification.Builder builder;
            if (Build.VERSION.SDK_INT >= 26) {
                nm.createNotificationChannel(new NotificationChannel("mipush", "push", NotificationManager.IMPORTANCE_DEFAULT));
                builder = new Notification.Builder(this, "mipush");
            } else {
                builder = new Notification.Builder(this);
            }
            int icon = getApplicationInfo().icon != 0 ? getApplicationInfo().icon : android.R.drawable.stat_notify_chat;
            builder.setSmallIcon(icon).setContentTitle(meta.getTitle()).setContentText(meta.getDescription())
                    .setAutoCancel(true).setContentIntent(contentIntent);
            nm.notify(meta.getNotifyId(), builder.build());
        }
        startService(toApp(packageName, bytes));
    }
}
