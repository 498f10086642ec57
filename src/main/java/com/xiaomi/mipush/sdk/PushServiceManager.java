/*
 * Routes push client requests (registration, unregistration, messages, push enable or disable
 * state changes, notification clearing and tiny data) to a push service, either in the
 * com.xiaomi.xmsf package or the app's own XMPushService component. Each request is serialized
 * into a Thrift payload, placed in an Intent from getServiceIntent, and handed to dispatchIntent,
 * which starts the service or binds to it and sends through a Messenger, depending on the
 * configured boot mode. The single instance from getInstance holds the bind state and a queue of
 * messages waiting for the bind to finish. A static cache keeps up to 10 messages sent before
 * client config is initialized, until flushMessageCache replays them. A registration blocked by
 * network or switch state is kept in pendingIntent until sendPendingIntentIfAny sends it.
 */
package com.xiaomi.mipush.sdk;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.text.TextUtils;

import app.log.api.Logger;

import com.xiaomi.push.CommandType;
import com.xiaomi.push.ServiceStartMode;
import com.xiaomi.push.ReportData;
import com.xiaomi.push.UploadSetting;
import com.xiaomi.push.ReportEventType;
import com.xiaomi.push.PushMetaInfo;
import com.xiaomi.push.PushEnvelope;
import com.xiaomi.push.ClientNotification;
import com.xiaomi.push.RegistrationRequest;
import com.xiaomi.push.UnRegistrationRequest;
import com.xiaomi.push.PushMessage;
import com.xiaomi.push.PushStatManager;
import com.xiaomi.push.PacketStatistics;
import com.xiaomi.push.ThriftSerializer;
import com.xiaomi.push.SystemUtils;
import com.xiaomi.push.NetworkUtils;
import com.xiaomi.push.Md5Utils;
import com.xiaomi.push.service.OcConfigStore;
import com.xiaomi.push.service.PushConstants;
import com.xiaomi.push.service.PushSwitchSettings;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class PushServiceManager {
    /**
     * Static, so it is shared across instances. It holds at most 10 entries, dropping the oldest
     * first, and every access synchronizes on the list itself.
     */
    private static final ArrayList<PendingMessage> messageCache = new ArrayList<PendingMessage>();
    private static PushServiceManager sInstance = null;
    /**
     * Static but assigned in the constructor. dispatchIntent reads it to decide whether a BIND
     * boot mode can actually be used.
     */
    private static boolean bindSupported = false;
    Context context;
    /**
     * Reset to null when a send throws RemoteException, so the next sendViaBinding call binds
     * again.
     */
    Messenger serviceMessenger;
    private boolean xmsfSupported = false;
    private String sessionId = null;
    private Handler handler = null;

    /**
     * Messages with what 17 that wait while a bind is in progress. sendViaBinding caps the queue
     * at 50 by dropping the oldest.
     */
    List<Message> pendingServiceMessages = new ArrayList<>();
    /**
     * Set when bindService is called. It is cleared here only when a Messenger send fails.
     */
    boolean binding = false;

    /**
     * The last registration intent that could not be sent because the network was down or the
     * switch was off. A newer registration replaces it.
     */
    private Intent pendingIntent = null;
    /**
     * Null until isSwitchEnabled first reads the switch on the xmsf path. After that it holds the
     * read value, where 0 means off.
     */
    Integer pushSwitchCache = null;

    /**
     * Keeps only the application context, because the instance is a long-lived singleton.
     * xmsfSupported must be set before checkXmsfBindVersion runs, since that method calls
     * isPushEnabled, which reads xmsfSupported. Creating the instance also starts the service
     * chosen by createStartIntent.
     */
    private PushServiceManager(Context appContext) {
        this.context = appContext.getApplicationContext();
        this.sessionId = null;
        this.xmsfSupported = checkXmsfVersion();
        this.bindSupported = checkXmsfBindVersion();
        // Runs on the main looper. sendPushStateMessage posts what 19 messages to it with a 5000
        // ms delay.
        this.handler = new SyncRetryHandler(this, Looper.getMainLooper());
        Intent intent = createStartIntent();
        if (intent != null) {
            startServiceSafely(intent);
        }
    }

    /**
     * Returns the mode last written by saveServiceBootMode, or -1 when nothing has been saved yet.
     */
    private synchronized int getServiceBootMode() {
        return this.context.getSharedPreferences("mipush_extra", 0).getInt("service_boot_mode", -1);
    }

    /**
     * Uses the app's own channel when the xmsf route is not enabled or when this app is itself
     * com.xiaomi.xmsf; otherwise it uses the xmsf service. Each call also changes the app's own
     * XMPushService component state: the xmsf branch disables it and the own branch enables it.
     */
    private Intent getServiceIntent() {
        Intent intent;
        if (!this.isPushEnabled() || "com.xiaomi.xmsf".equals(this.context.getPackageName())) {
            intent = this.createOwnChannelIntent();
        } else {
            intent = this.createXmsfIntent();
        }

        return intent;
    }

    private Message createMessage(Intent intent) {
        Message message = Message.obtain();
        // what 17 marks a message whose obj is an intent to forward to the bound service.
        message.what = 17;
        message.obj = intent;
        return message;
    }

    /**
     * Lazily creates the instance under the class lock. After the first call, the context argument
     * is ignored.
     */
    public synchronized static PushServiceManager getInstance(Context context) {
        if (PushServiceManager.sInstance == null) {
            PushServiceManager.sInstance = new PushServiceManager(context);
        }

        return PushServiceManager.sInstance;
    }

    /**
     * Chooses the xmsf service class by package version. For example, versionCode 106 gives
     * com.xiaomi.push.service.XMPushService, while 105 gives the older
     * com.xiaomi.xmsf.push.service.XMPushService. A failed lookup also falls back to the older
     * name.
     */
    private String getServiceClassName() {
        String xmsfPackage = "com.xiaomi.xmsf";
        try {
            PackageInfo pkgInfo = this.context.getPackageManager().getPackageInfo(xmsfPackage, PackageManager.GET_SERVICES);
            int minVersion = 106;
            if (pkgInfo.versionCode >= minVersion) {
                return "com.xiaomi.push.service.XMPushService";
            }
        } catch (Exception e) {
        }
        return "com.xiaomi.xmsf.push.service.XMPushService";
    }

    /**
     * Returns silently when client config cannot be initialized or the network is down. Otherwise
     * it sends a ClientNotification with receipt through the normal message path. When isCommand
     * is true, it also sends a second copy directly in an intent with the action set below. In
     * both cases it schedules a what 19 message for 5 seconds later, carrying the alias and the
     * action type.
     */
    final void sendPushStateMessage(String alias, PushActionType type, boolean isCommand, HashMap<String, String> extra) {
        if (!ClientConfigStore.getInstance(context).ensureInitialized()) {
            return;
        }

        ClientNotification passThroughPayload = null;
        if (!NetworkUtils.isNetworkAvailable(context)) {
            return;
        }
        ClientNotification clientNotification = new ClientNotification();
        clientNotification.setRequireAck(true);
        final Intent intent = getServiceIntent();

        // An empty alias is replaced by a generated id. That id is registered with
        // PushStatusManager under its class lock so the later status update can be matched to it.
        if (TextUtils.isEmpty(alias)) {
            alias = com.xiaomi.push.service.IdGenerator.nextId();
            clientNotification.setId(alias);
            if (isCommand) {
                passThroughPayload = new ClientNotification(alias, true);
            }
            synchronized (PushStatusManager.class) {
                PushStatusManager.getInstance(context).add(alias);
            }
        } else {
            clientNotification.setId(alias);
            if (isCommand) {
                passThroughPayload = new ClientNotification(alias, true);
            }
        }

        // ENABLE_PUSH and DISABLE_PUSH set the type and extra on both payloads and choose the
        // intent action. The four token-upload types only mark clientNotification as a third-party
        // registration update and leave the intent action unset. Other types send the notification
        // with no type set.
        switch (type) {
            case ENABLE_PUSH:
                clientNotification.setType(ReportEventType.EnablePushMessage.value);
                passThroughPayload.setType(ReportEventType.EnablePushMessage.value);
                if (extra != null) {
                    clientNotification.setExtra(extra);
                    passThroughPayload.setExtra(extra);
                }
                intent.setAction("com.xiaomi.mipush.ENABLE_PUSH_MESSAGE");
                break;

            case DISABLE_PUSH:
                clientNotification.setType(ReportEventType.DisablePushMessage.value);
                passThroughPayload.setType(ReportEventType.DisablePushMessage.value);
                if (extra != null) {
                    clientNotification.setExtra(extra);
                    passThroughPayload.setExtra(extra);
                }
                intent.setAction("com.xiaomi.mipush.DISABLE_PUSH_MESSAGE");
                break;

            case UPLOAD_FCM_TOKEN:
            case UPLOAD_COS_TOKEN:
            case UPLOAD_HUAWEI_TOKEN:
            case UPLOAD_FTOS_TOKEN:
                clientNotification.setType(ReportEventType.ThirdPartyRegUpdate.value);
                if (extra != null) {
                    clientNotification.setExtra(extra);
                }
                break;

            default:
                break;
        }

        Logger.logInfoSafe("type:" + type + ", " + alias);
        clientNotification.setAppId(ClientConfigStore.getInstance(context).getAppId());
        clientNotification.setPackageName(context.getPackageName());

        // Passes ack false and no meta info. The path through sendMessageInternal caches the
        // message if config is not initialized and sets the cache flag to true.
        sendMessageWithReceipt(clientNotification, CommandType.Notification, false, null);
        if (isCommand) {
            passThroughPayload.setAppId(ClientConfigStore.getInstance(context).getAppId());
            passThroughPayload.setPackageName(context.getPackageName());
            byte[] bytes = ThriftSerializer.serialize(PushMessageHelper.buildMessageWithOptions(context, passThroughPayload, CommandType.Notification, false, this.context.getPackageName(), ClientConfigStore.getInstance(context).getAppId()));
            // When serialization fails, the direct intent is skipped, but the timeout message
            // below is still scheduled.
            if (bytes != null) {
                PacketStatistics.recordPacket(this.context.getPackageName(), this.context, passThroughPayload, CommandType.Notification, bytes.length);

                intent.putExtra("mipush_payload", bytes);
                intent.putExtra("com.xiaomi.mipush.MESSAGE_CACHE", true);
                intent.putExtra("mipush_app_id", ClientConfigStore.getInstance(context).getAppId());
                intent.putExtra("mipush_app_token", ClientConfigStore.getInstance(context).getAppToken());
                this.dispatchIntent(intent);
            }
        }

        Message message = Message.obtain();
        message.what = 19;
        message.obj = alias;
        // The handler gets the action type back through its enum ordinal in arg1, and the alias
        // through obj.
        message.arg1 = type.ordinal();
        this.handler.sendMessageDelayed(message, 5000);
    }

    /**
     * Binds only when the remote config asks for BIND and bindSupported is true; every other case
     * starts the service. A change from the saved mode is reported through reportBootMode, which
     * saves the new mode, so each change is reported once rather than on every dispatch.
     */
    private void dispatchIntent(Intent intent) {
        int startMode;
        int bootMode = OcConfigStore.getInstance(context).getInt(UploadSetting.ServiceBootMode.getValue(), ServiceStartMode.START.getValue());
        int prevBootMode = this.getServiceBootMode();
        boolean bindMode = false;
        if (bootMode == ServiceStartMode.BIND.getValue() && PushServiceManager.bindSupported) {
            bindMode = true;
        }
        if (bindMode) {
            startMode = ServiceStartMode.BIND.getValue();
        } else {
            startMode = ServiceStartMode.START.getValue();
        }

        if (startMode != prevBootMode) {
            this.reportBootMode(startMode);
        }
        if (bindMode) {
            this.sendViaBinding(intent);
        } else {
            this.startServiceSafely(intent);
        }
    }

    /**
     * Used only by the constructor. Apps other than xmsf pick their channel through isPushEnabled,
     * while xmsf itself always uses its own component.
     */
    private Intent createStartIntent() {
        Intent intent;
        if (!"com.xiaomi.xmsf".equals(this.context.getPackageName())) {
            intent = createChannelIntent();
        } else {
            Logger.logDebug("pushChannel xmsf create own channel");
            intent = this.createOwnChannelIntent();
        }

        return intent;
    }

    /**
     * From Android O, background service starts can fail, so when SystemUtils reports they are not
     * allowed the intent goes through a bind instead. Exceptions from either path are logged, not
     * rethrown.
     */
    private void startServiceSafely(Intent intent) {
        try {
            boolean android8plus = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O;
            if (SystemUtils.allowsBackgroundStart() || !android8plus) {
                this.context.startService(intent);
            } else {
                this.sendViaBinding(intent);
            }
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    private Intent createChannelIntent() {
        Intent intent;
        if (this.isPushEnabled()) {
            Logger.logDebug("pushChannel app start miui china channel");
            intent = this.createXmsfIntent();
        } else {
            Logger.logDebug("pushChannel app start  own channel");
            intent = this.createOwnChannelIntent();
        }

        return intent;
    }

    private synchronized void saveServiceBootMode(int bootMode) {
        SharedPreferences prefs = this.context.getSharedPreferences("mipush_extra", 0);
        // commit writes synchronously, so getServiceBootMode sees the new value as soon as this
        // returns.
        prefs.edit().putInt("service_boot_mode", bootMode).commit();
    }


    /**
     * Handles three states. While a bind is pending, the message is queued (the 51st queued
     * message pushes out index 0). With no messenger and no bind pending, it starts a bind and
     * seeds the queue. With a live messenger, it sends at once.
     */
    private synchronized void sendViaBinding(Intent intent) {
        if (this.binding) {
            Message message = this.createMessage(intent);
            if (this.pendingServiceMessages.size() >= 50) {
                this.pendingServiceMessages.remove(0);
            }
            this.pendingServiceMessages.add(message);
        } else {
            if (this.serviceMessenger == null) {
                // The queue is cleared so that only this message waits on the new bind.
                this.context.bindService(intent, new MessengerServiceConnection(this), Context.BIND_AUTO_CREATE);
                this.binding = true;
                this.pendingServiceMessages.clear();
                Message pendingMsg = this.createMessage(intent);
                this.pendingServiceMessages.add(pendingMsg);
            } else {
                Message msg = this.createMessage(intent);

                try {
                    this.serviceMessenger.send(msg);
                } catch (RemoteException e) {
                    // Clears the bind state and calls itself again. That call takes the bind
                    // branch and queues this same intent, so the message is not lost.
                    this.serviceMessenger = null;
                    this.binding = false;
                    this.sendViaBinding(intent);
                }
            }
        }
    }

    /**
     * The mipush_app_package extra carries the calling app's package name. The app's own
     * XMPushService is disabled here so that only the xmsf service handles the request.
     */
    private Intent createXmsfIntent() {
        Intent intent = new Intent();
        String xmsfPackage = this.context.getPackageName();
        intent.setPackage("com.xiaomi.xmsf");
        intent.setClassName("com.xiaomi.xmsf", getServiceClassName());
        intent.putExtra("mipush_app_package", xmsfPackage);
        this.disablePushComponent();
        return intent;
    }

    /**
     * True only when the xmsf package is found with versionCode 105 or higher. Any lookup error
     * counts as unsupported.
     */
    private boolean checkXmsfVersion() {
        int versionCode;
        PackageManager packageManager;
        PackageInfo packageInfo;
        packageManager = this.context.getPackageManager();

        try {
            packageInfo = packageManager.getPackageInfo("com.xiaomi.xmsf", PackageManager.GET_SERVICES);
            if (packageInfo == null) {
                return false;
            }
            versionCode = packageInfo.versionCode;
        } catch (Throwable e) {
            return false;
        }

        if (versionCode < 105) {
            return false;
        }

        return true;
    }

    /**
     * True when the xmsf route is not in use, or when the version lookup fails. Otherwise binding
     * needs version 108: for example, 107 returns false, so dispatchIntent always starts the
     * service.
     */
    private boolean checkXmsfBindVersion() {
        if (isPushEnabled()) {
            int versionCode = 0;
            try {
                versionCode = this.context.getPackageManager().getPackageInfo("com.xiaomi.xmsf", PackageManager.GET_SERVICES).versionCode;
            } catch (Exception e) {
                return true;
            }
            return versionCode >= 108;
        }
        return true;
    }

    /**
     * Matches package names containing either substring, or any app flagged as a system app.
     */
    private boolean isMiuiPackage() {
        String packageName = context.getPackageName();
        return packageName.contains("miui") || packageName.contains("xiaomi") || (context.getApplicationInfo().flags & ApplicationInfo.FLAG_SYSTEM) != 0;
    }

    private void disablePushComponent() {
        try {
            PackageManager pkgMgr = this.context.getPackageManager();
            ComponentName component = new ComponentName(this.context, "com.xiaomi.push.service.XMPushService");
            if (pkgMgr.getComponentEnabledSetting(component) != PackageManager.COMPONENT_ENABLED_STATE_DISABLED) {
                // 2 is COMPONENT_ENABLED_STATE_DISABLED. DONT_KILL_APP keeps the process running
                // while the change applies, and any error is swallowed.
                pkgMgr.setComponentEnabledSetting(component, 2, PackageManager.DONT_KILL_APP);
            }
        } catch (Throwable e) {
        }
    }

    private void enablePushComponent() {
        try {
            PackageManager pkgMgr = this.context.getPackageManager();
            ComponentName component = new ComponentName(this.context, "com.xiaomi.push.service.XMPushService");
            if (pkgMgr.getComponentEnabledSetting(component) != PackageManager.COMPONENT_ENABLED_STATE_ENABLED) {
                // 1 is COMPONENT_ENABLED_STATE_ENABLED. The component is enabled before the
                // explicit intent targets it below.
                pkgMgr.setComponentEnabledSetting(component, 1, PackageManager.DONT_KILL_APP);
            }
        } catch (Throwable e) {
        }
    }

    private Intent createOwnChannelIntent() {
        Intent intent = new Intent();
        String packageName = this.context.getPackageName();
        this.enablePushComponent();
        intent.setComponent(new ComponentName(this.context, "com.xiaomi.push.service.XMPushService"));
        intent.putExtra("mipush_app_package", packageName);
        return intent;
    }

    /**
     * True while the network is up, when the service can keep its connection.
     */
    public boolean isConnected() {
        return NetworkUtils.isNetworkAvailable(context);
    }

    /**
     * Sends a bare service intent with no action. It always goes through startServiceSafely and
     * ignores the bind boot mode.
     */
    public void sendPendingIntent() {
        Intent intent = getServiceIntent();
        this.startServiceSafely(intent);
    }

    /**
     * Goes through startServiceSafely, so the configured boot mode does not apply to these logs.
     */
    void sendThirdPartyLog(int logType, String logContent) {
        Intent serviceIntent = getServiceIntent();
        serviceIntent.setAction("com.xiaomi.mipush.thirdparty");
        serviceIntent.putExtra("com.xiaomi.mipush.thirdparty_LEVEL", logType);
        serviceIntent.putExtra("com.xiaomi.mipush.thirdparty_DESC", logContent);
        startServiceSafely(serviceIntent);
    }

    public void clearNotificationById(int value) {
        Intent intent = getServiceIntent();
        intent.setAction("com.xiaomi.mipush.CLEAR_NOTIFICATION");
        intent.putExtra(PushConstants.EXTRA_PACKAGE_NAME, this.context.getPackageName());
        intent.putExtra(PushConstants.EXTRA_NOTIFY_ID, value);
        dispatchIntent(intent);
    }

    /**
     * The flags let fillIn overwrite the caller's component and package with the service target.
     * The caller's action and other fields stay as they are.
     */
    void fillServiceIntentAndSend(Intent intent) {
        Intent serviceIntent = getServiceIntent();
        intent.fillIn(serviceIntent, Intent.FILL_IN_COMPONENT | Intent.FILL_IN_PACKAGE);
        dispatchIntent(intent);
    }

    /**
     * Clears any held registration, records the request id as the pending tag, and builds the
     * payload. It returns early if serialization fails. The intent is dispatched only when the
     * network is up and isSwitchEnabled is true; otherwise it is kept for sendPendingIntentIfAny.
     */
    public final void sendRegisterRequest(RegistrationRequest request, boolean shouldReconnect) {
        PushStatManager.getInstance(context.getApplicationContext())
                .reportCodedEvent(context.getPackageName(), "E100003", request.getId(), 6001, null);

        this.pendingIntent = null;
        ClientConfigStore.getInstance(context).pendingTag = request.getId();
        final Intent intent = getServiceIntent();

        PushEnvelope envelope = PushMessageHelper.buildMessage(this.context, request, CommandType.Registration);
        byte[] bytes2 = ThriftSerializer.serialize(envelope);
        if (bytes2 == null) {
            Logger.logInfo("register fail, because msgBytes is null.");
            return;
        }

        intent.setAction("com.xiaomi.mipush.REGISTER_APP");
        intent.putExtra("mipush_app_id", ClientConfigStore.getInstance(context).getAppId());
        intent.putExtra("mipush_payload", bytes2);
        intent.putExtra("mipush_session", this.sessionId);
        intent.putExtra("mipush_env_chanage", shouldReconnect);
        intent.putExtra("mipush_env_type", ClientConfigStore.getInstance(this.context).getEnvType());
        if (NetworkUtils.isNetworkAvailable(this.context) && this.isSwitchEnabled()) {
            this.dispatchIntent(intent);
        } else {
            this.pendingIntent = intent;
        }
    }

    /**
     * Uses startServiceSafely rather than dispatchIntent, so tiny data never uses the bind boot
     * mode.
     */
    public final void sendTinyData(ReportData data) {
        final Intent intent = getServiceIntent();

        byte[] bytes = ThriftSerializer.serialize(data);
        if (bytes == null) {
            Logger.logInfo("send TinyData failed, because tinyDataBytes is null.");
            return;
        }

        intent.setAction("com.xiaomi.mipush.SEND_TINYDATA");
        intent.putExtra("mipush_payload", bytes);
        this.startServiceSafely(intent);
    }

    public final void sendUnregisterRequest(UnRegistrationRequest request) {
        // Serializes before building the intent, so a failed serialization returns without
        // touching component states in getServiceIntent.
        byte[] bytes = ThriftSerializer.serialize(PushMessageHelper.buildMessage(context, request, CommandType.UnRegistration));
        if (bytes == null) {
            Logger.logInfo("unregister fail, because msgBytes is null.");
            return;
        }

        final Intent intent = getServiceIntent();
        intent.setAction("com.xiaomi.mipush.UNREGISTER_APP");
        intent.putExtra("mipush_app_id", ClientConfigStore.getInstance(context).getAppId());
        intent.putExtra("mipush_payload", bytes);
        this.dispatchIntent(intent);
    }

    /**
     * Fills in this app's package and app id, then continues through sendMessageChecked with
     * append set to true.
     */
    public final <T extends PushMessage<T, ?>> void sendMessage(
            T msg, CommandType type, boolean ack, boolean flag, PushMetaInfo connection, boolean cache) {
        String packageName = this.context.getPackageName();
        String appId = ClientConfigStore.getInstance(context).getAppId();
        this.sendMessageChecked(msg, type, ack, flag, connection, cache, packageName, appId);
    }

    /**
     * The ack value is stored as forceSend and later replayed as ack. Adding an 11th entry removes
     * index 0, so only the newest 10 are kept.
     */
    public <T extends PushMessage<T, ?>> void cacheMessage(T msg, CommandType type, boolean forceSend) {
        PendingMessage<T> cachedMessage = new PendingMessage<>();
        cachedMessage.message = msg;
        cachedMessage.type = type;
        cachedMessage.forceSend = forceSend;

        synchronized (messageCache) {
            messageCache.add(cachedMessage);
            if (messageCache.size() > 10) {
                messageCache.remove(0);
            }
        }
    }

    public final <T extends PushMessage<T, ?>> void sendMessageAuto(
            T msg, CommandType type, PushMetaInfo connection) {
        // Asks for an ack on every command type except Registration.
        this.sendMessageWithReceipt(
                msg,
                type,
                !type.equals(CommandType.Registration),
                connection
        );
    }

    public final <T extends PushMessage<T, ?>> void sendMessageWithReceipt(
            T msg,
            CommandType type,
            boolean ack,
            PushMetaInfo connection) {
        // Caches the message when config is not yet initialized, and always sets the cache extra
        // to true.
        this.sendMessage(
                msg,
                type,
                ack,
                true,
                connection,
                true
        );
    }

    public final <T extends PushMessage<T, ?>> void sendMessageWithFlag(
            T msg,
            CommandType type,
            boolean ack,
            PushMetaInfo connection,
            boolean flag
    ) {
        // flag becomes the com.xiaomi.mipush.MESSAGE_CACHE extra. The message is still cached if
        // config is not initialized.
        this.sendMessage(
                msg,
                type,
                ack,
                true,
                connection,
                flag
        );
    }

    public final <T extends PushMessage<T, ?>> void sendMessageInternal(
            T msg,
            CommandType type,
            boolean ack,
            boolean cacheIfUninitialized,
            PushMetaInfo connection,
            boolean cache,
            String packageName,
            String appId,
            boolean append
    ) {
        // Before initialization, the message is either held in the static cache or dropped.
        // Nothing is serialized in that case.
        if (!ClientConfigStore.getInstance(context).isInitialized()) {
            if (cacheIfUninitialized) {
                this.cacheMessage(msg, type, ack);
            } else {
                Logger.logInfo("drop the message before initialization.");
            }
        } else {

            final PushEnvelope pushPayload;
            // append picks buildMessageWithOptions; false sends through buildMessageOptional.
            if (append) {
                pushPayload = PushMessageHelper.buildMessageWithOptions(this.context, msg, type, ack, packageName, appId);
            } else {
                pushPayload = PushMessageHelper.buildMessageOptional(this.context, msg, type, ack, packageName, appId);
            }
            // Meta info is set only when one is given; otherwise whatever the helper built is
            // kept.
            if (connection != null) {
                pushPayload.setMetaInfo(connection);
            }

            byte[] bytes = ThriftSerializer.serialize(pushPayload);
            if (bytes == null) {
                Logger.logInfo("send message fail, because msgBytes is null.");
                return;
            }

            // Records the serialized size per package and command type before the intent is
            // dispatched.
            PacketStatistics.recordPacket(this.context.getPackageName(), this.context, msg, type, bytes.length);
            final Intent intent = this.getServiceIntent();
            intent.setAction("com.xiaomi.mipush.SEND_MESSAGE");
            intent.putExtra("mipush_payload", bytes);
            intent.putExtra("com.xiaomi.mipush.MESSAGE_CACHE", cache);
            this.dispatchIntent(intent);
        }
    }

    public final <T extends PushMessage<T, ?>> void sendMessageChecked(
            T msg,
            CommandType type,
            boolean ack,
            boolean cacheIfUninitialized,
            PushMetaInfo connection,
            boolean cache,
            String packageName,
            String appId) {
        // Always uses buildMessageWithOptions, because append is passed as true.
        this.sendMessageInternal(msg, type, ack, cacheIfUninitialized, connection, cache, packageName, appId, true);
    }

    /**
     * Marks the action type as syncing, then sends it without a command payload. The channel's
     * assemble parameters go along as the extra map.
     */
    public final void sendSyncCommand(String token, PushActionType type, AssemblePushChannel channel) {
        PushStatusManager.getInstance(this.context).putExtra(type, "syncing");
        this.sendPushStateMessage(token, type, false, PrefsHelper.getAssembleParams(this.context, channel));
    }

    public void clearNotificationByKey(String key, String value) {
        Intent serviceIntent = this.getServiceIntent();
        serviceIntent.setAction("com.xiaomi.mipush.CLEAR_NOTIFICATION");
        serviceIntent.putExtra(PushConstants.EXTRA_PACKAGE_NAME, this.context.getPackageName());
        serviceIntent.putExtra(PushConstants.EXTRA_CLEAR_KEY, key);
        serviceIntent.putExtra(PushConstants.EXTRA_CLEAR_VALUE, value);
        this.dispatchIntent(serviceIntent);
    }

    public final void setPushEnabled(boolean enabled) {
        setPushEnabledInternal(enabled, null);
    }

    public final void setPushEnabledInternal(boolean enabled, String alias) {
        PushActionType state;
        if (enabled) {
            PushStatusManager.getInstance(this.context).putExtra(PushActionType.DISABLE_PUSH, "syncing");
            PushStatusManager.getInstance(this.context).putExtra(PushActionType.ENABLE_PUSH, "");
            state = PushActionType.DISABLE_PUSH;
        } else {
            PushStatusManager.getInstance(this.context).putExtra(PushActionType.ENABLE_PUSH, "syncing");
            PushStatusManager.getInstance(this.context).putExtra(PushActionType.DISABLE_PUSH, "");
            state = PushActionType.ENABLE_PUSH;
        }

        // isCommand is true, so the pass-through payload is also sent. A null alias makes
        // sendPushStateMessage generate and track an id.
        this.sendPushStateMessage(alias, state, true, null);
    }

    public boolean isPushEnabled() {
        // True only when xmsf is at least version 105 and the configured env type is 1.
        return this.xmsfSupported && 1 == ClientConfigStore.getInstance(context).getEnvType();
    }

    /**
     * Returns false without saving when config cannot be initialized. The mode is saved before the
     * report is sent, so the nested dispatchIntent for that report sees a matching saved mode and
     * does not report again.
     */
    public boolean reportBootMode(int bootMode) {
        if (!ClientConfigStore.getInstance(this.context).ensureInitialized()) {
            return false;
        }

        this.saveServiceBootMode(bootMode);
        ClientNotification clientNotification = new ClientNotification();
        clientNotification.setId(com.xiaomi.push.service.IdGenerator.nextId());
        clientNotification.setAppId(ClientConfigStore.getInstance(context).getAppId());
        clientNotification.setPackageName(this.context.getPackageName());
        clientNotification.setType(ReportEventType.ClientABTest.value);
        // The mode is sent as a decimal string under boot_mode, in a ClientABTest notification.
        clientNotification.extra = new HashMap<>();
        clientNotification.extra.put("boot_mode", "" + bootMode);
        PushServiceManager.getInstance(this.context).sendMessageWithReceipt(clientNotification, CommandType.Notification, false, null);
        return true;
    }

    public final void sendDisablePushIntent() {
        Intent intent = this.getServiceIntent();
        intent.setAction("com.xiaomi.mipush.DISABLE_PUSH");
        this.dispatchIntent(intent);
    }

    /**
     * Returns true unless the xmsf route is enabled and the app matches isMiuiPackage. In that
     * case the switch is read once and cached. When it reads 0, a content observer is registered
     * on the switch URI on the main looper, with this instance passed to it.
     */
    public boolean isSwitchEnabled() {
        if (!this.isPushEnabled() || !this.isMiuiPackage()) {
            return true;
        }

        if (this.pushSwitchCache == null) {
            this.pushSwitchCache = PushSwitchSettings.getInstance(this.context).getSwitchValue();
            if (this.pushSwitchCache == 0) {
                SettingsObserver observer = new SettingsObserver(this, new Handler(Looper.getMainLooper()));
                this.context.getContentResolver().registerContentObserver(PushSwitchSettings.getInstance(this.context).getSwitchUri(), false, observer);
            }
        }
        return this.pushSwitchCache != 0;
    }

    /**
     * The held intent is cleared only after dispatch, so it is sent at most once per hold.
     */
    public void sendPendingIntentIfAny() {
        final Intent localIntent = this.pendingIntent;
        if (localIntent != null) {
            this.dispatchIntent(localIntent);
            this.pendingIntent = null;
        }
    }

    /**
     * Replays the cached messages with cacheIfUninitialized false, so if config is still
     * uninitialized they are dropped instead of being cached again. Off the main thread it waits
     * 100 ms between sends, and the cache lock is held for the whole loop, so cacheMessage calls
     * from other threads wait until the cache is cleared.
     */
    public void flushMessageCache() {
        synchronized (messageCache) {
            boolean isMainThread = Thread.currentThread() == Looper.getMainLooper().getThread();
            for (PendingMessage pendingMessage : messageCache) {
                this.sendMessage(pendingMessage.message, pendingMessage.type, pendingMessage.forceSend, false, null, true);
                if (!isMainThread) {
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException ignored) {

                    }
                }
            }
            messageCache.clear();
        }
    }

    public void setNotificationType() {
        Intent intent = this.getServiceIntent();
        intent.setAction("com.xiaomi.mipush.SET_NOTIFICATION_TYPE");
        intent.putExtra(PushConstants.EXTRA_PACKAGE_NAME, this.context.getPackageName());
        // Sends a short MD5 of the package name next to the plain name.
        intent.putExtra(PushConstants.EXTRA_PACKAGE_HASH, Md5Utils.md5Short(this.context.getPackageName()));
        this.dispatchIntent(intent);
    }

    /**
     * One message held before initialization. forceSend holds the ack flag passed to cacheMessage.
     */
    static class PendingMessage<T extends PushMessage<T, ?>> {
        T message;
        CommandType type;
        boolean forceSend;
    }
}
