/*
 * Runs as a started service that decodes each envelope from the push service and branches on the
 * decoded message's class. Registration, unregistration, topic and config results change local
 * state only when their error code is 0. Registration, topic and config results then go through
 * dispatchCommand, which calls the legacy callbacks for SDK version 1 and sends a command message
 * otherwise. Send requests become a MiPushMessage that is handed straight to a
 * PushServiceReceiver; unclicked ones first pass a duplicate check. Client notifications update
 * synced info or the enable/disable status. The callback lists and the seen-id set are static and
 * guarded by the class lock.
 */
package com.xiaomi.mipush.sdk;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.text.TextUtils;

import app.log.api.Logger;

import com.xiaomi.push.ClientNotification;
import com.xiaomi.push.ConfigMessage;
import com.xiaomi.push.PushEnvelope;
import com.xiaomi.push.PushMessage;
import com.xiaomi.push.RegistrationRequest;
import com.xiaomi.push.ReportEventType;
import com.xiaomi.push.ReportTarget;
import com.xiaomi.push.SendMessageRequest;
import com.xiaomi.push.SubscriptionRequest;
import com.xiaomi.push.ThriftSerializer;
import com.xiaomi.push.UnRegistrationRequest;
import com.xiaomi.push.UnSubscriptionRequest;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;

/**
 * The app's side of the push service: the service starts it with "com.xiaomi.mipush.RECEIVE_MESSAGE"
 * and the envelope under "mipush_payload" ("mipush_click" when the user tapped the message's
 * notification). It stores what registration and commands return and hands results and messages
 * to the app's PushMessageReceiver, or to the legacy callbacks of SDK version 1.
 */
public class PushMessageHandler extends Service {
    /**
     * Duplicates are refused by equals, and handleCommand reads this list only through a copy.
     */
    private static final List<PushClient.LegacyPushCallback> legacyCallbacks = new ArrayList<>();
    private static final List<PushClient.ResultCallback> resultCallbacks = new ArrayList<>();
    /**
     * Ids of messages already handed on, so that a message sent twice reaches the app once; the
     * 50 newest are kept.
     */
    private static final LinkedHashSet<String> handledMessages = new LinkedHashSet<>();

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent skips processing, but stopSelf still runs for this start.
        if (intent != null) {
            processIntent(this, intent);
        }
        // Stops only for this start id; if a newer start has arrived, the service keeps running
        // for it. START_NOT_STICKY means the system does not restart the service after killing it.
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    static void startHandling(Context context) {
        // The intent has no "mipush_payload", so processIntent returns at its first check and the
        // service stops again.
        context.startService(new Intent(context, PushMessageHandler.class));
    }

    static synchronized void addLegacyCallback(PushClient.LegacyPushCallback callback) {
        if (!legacyCallbacks.contains(callback)) {
            legacyCallbacks.add(callback);
        }
    }

    static synchronized void addResultCallback(PushClient.ResultCallback callback) {
        if (!resultCallbacks.contains(callback)) {
            resultCallbacks.add(callback);
        }
    }

    /**
     * Empties both callback lists, so callbacks must be added again afterwards. The seen-id set is
     * left alone; clearMessageCache empties it.
     */
    static synchronized void initHandler() {
        legacyCallbacks.clear();
        resultCallbacks.clear();
    }

    static synchronized void clearMessageCache() {
        handledMessages.clear();
    }

    /**
     * Insertion order makes iterator().next() the oldest id. Adding a 51st id evicts the oldest,
     * and add returns false for an id already present. A repeat does not move its id forward, so
     * eviction follows first sighting.
     */
    private static synchronized boolean firstTime(String messageId) {
        if (TextUtils.isEmpty(messageId)) {
            return true;
        }
        if (!handledMessages.add(messageId)) {
            return false;
        }
        if (handledMessages.size() > 50) {
            handledMessages.remove(handledMessages.iterator().next());
        }
        return true;
    }

    static void handleCommand(Context context, String category, String command, long resultCode, String reason, List<String> args) {
        List<PushClient.LegacyPushCallback> callbacks;
        // Copies the list under the lock, so callbacks run outside it and an add or clear during
        // dispatch cannot disturb the iteration.
        synchronized (PushMessageHandler.class) {
            callbacks = new ArrayList<>(legacyCallbacks);
        }
        // Null for null or empty arguments. For register it is the registration id, and for the
        // alias commands it is the alias.
        String arg0 = args != null && !args.isEmpty() ? args.get(0) : null;
        for (PushClient.LegacyPushCallback callback : callbacks) {
            // Register and the two alias commands each get their own hook; every command, topics
            // included, then reaches onCommandResult.
            if (ReportTarget.COMMAND_REGISTER.value.equals(command)) {
                callback.onRegisterResult(resultCode, reason, arg0);
            } else if (ReportTarget.COMMAND_SET_ALIAS.value.equals(command)) {
                callback.onSetAliasResult(resultCode, reason, arg0);
            } else if (ReportTarget.COMMAND_UNSET_ALIAS.value.equals(command)) {
                callback.onUnsetAliasResult(resultCode, reason, arg0);
            }
            callback.onCommandResult(command, resultCode, reason, args);
        }
    }

    /**
     * A null topic becomes a one-element list holding null, unlike listOf, which yields an empty
     * list.
     */
    static void handleTopicCommand(Context context, String category, long resultCode, String reason, String topic) {
        List<String> args = new ArrayList<>();
        args.add(topic);
        handleCommand(context, category, ReportTarget.COMMAND_SUBSCRIBE_TOPIC.value, resultCode, reason, args);
    }

    private static void dispatchCommand(Context context, String command, List<String> args, long resultCode, String reason, String category) {
        // Version 1 goes to the in-process legacy callbacks, and any other version gets a command
        // message built from the same fields. Note that handleCommand takes category before
        // command.
        if (1 == PushMessageBuilder.getSdkVersion(context)) {
            handleCommand(context, category, command, resultCode, reason, args);
        } else {
            PushMessageBuilder.sendCommandBroadcast(context, PushMessageBuilder.createCommandMessage(command, args, resultCode, reason, category));
        }
    }

    /**
     * A null value gives an empty list, not [null]. A failed registration without a regId
     * therefore leaves arg0 null in handleCommand.
     */
    private static List<String> listOf(String value) {
        List<String> list = new ArrayList<>();
        if (value != null) {
            list.add(value);
        }
        return list;
    }

    public static void processIntent(Context context, Intent intent) {
        byte[] payload = intent.getByteArrayExtra("mipush_payload");
        // An intent without the payload extra is ignored.
        if (payload == null) {
            return;
        }
        try {
            PushEnvelope envelope = new PushEnvelope();
            // A malformed payload throws into the catch below, where it is only logged, so one bad
            // envelope does not crash the service. A null decode result is skipped.
            ThriftSerializer.deserialize(envelope, payload);
            PushMessage message = PushMessageHelper.decodeMessage(context, envelope);
            if (message != null) {
                // A missing "mipush_click" extra defaults to false, so the message is treated as
                // an arrival.
                handle(context, envelope, message, intent.getBooleanExtra("mipush_click", false));
            }
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    private static void handle(Context context, PushEnvelope envelope, PushMessage message, boolean clicked) {
        ClientConfigStore store = ClientConfigStore.getInstance(context);
        if (message instanceof RegistrationRequest) {
            RegistrationRequest result = (RegistrationRequest) message;
            // Registration info is stored only on success. The callback and the dispatch run
            // either way, so the app also sees failures, and the callback runs first.
            if (result.errorCode == 0) {
                store.setRegistrationInfo(result.regId, result.regSecret, result.region);
            }
            PushRegisterCallback callback = PushChannelConfig.getInstance(context).getRegisterCallback();
            if (callback != null) {
                callback.onResult(result.errorCode, result.reason, result.regId);
            }
            dispatchCommand(context, ReportTarget.COMMAND_REGISTER.value, listOf(result.regId), result.errorCode, result.reason, null);
            if (result.errorCode == 0) {
                // what the app asked for before registration finished goes out now
                PushServiceManager.getInstance(context).flushMessageCache();
            }
        } else if (message instanceof UnRegistrationRequest) {
            // On success the stored app info and the extra prefs are cleared; this branch reports
            // nothing to the app.
            if (((UnRegistrationRequest) message).errorCode == 0) {
                store.clearAppInfo();
                PushClient.clearExtraPrefs(context);
            }
        } else if (message instanceof SubscriptionRequest) {
            SubscriptionRequest result = (SubscriptionRequest) message;
            if (result.errorCode == 0) {
                PushClient.saveTopicTime(context, result.topic);
            }
            dispatchCommand(context, ReportTarget.COMMAND_SUBSCRIBE_TOPIC.value, listOf(result.topic), result.errorCode, result.reason, result.getCategory());
        } else if (message instanceof UnSubscriptionRequest) {
            UnSubscriptionRequest result = (UnSubscriptionRequest) message;
            if (result.errorCode == 0) {
                PushClient.removeTopic(context, result.topic);
            }
            dispatchCommand(context, ReportTarget.COMMAND_UNSUBSCRIBE_TOPIC.value, listOf(result.topic), result.errorCode, result.reason, result.getCategory());
        } else if (message instanceof ConfigMessage) {
            ConfigMessage result = (ConfigMessage) message;
            String command = result.cmdName;
            String arg0 = result.cmdArgs != null && !result.cmdArgs.isEmpty() ? result.cmdArgs.get(0) : null;
            // Local state changes need both success and a non-null first argument. A command
            // matching none of the branches changes nothing here but is still dispatched.
            if (result.errorCode == 0 && arg0 != null) {
                if (ReportTarget.COMMAND_SET_ALIAS.value.equals(command)) {
                    PushClient.saveAlias(context, arg0);
                } else if (ReportTarget.COMMAND_UNSET_ALIAS.value.equals(command)) {
                    PushClient.removeAlias(context, arg0);
                } else if (ReportTarget.COMMAND_SET_ACCOUNT.value.equals(command)) {
                    PushClient.saveAccountTime(context, arg0);
                } else if (ReportTarget.COMMAND_UNSET_ACCOUNT.value.equals(command)) {
                    PushClient.removeAccount(context, arg0);
                } else if (ReportTarget.COMMAND_SET_ACCEPT_TIME.value.equals(command) && result.cmdArgs.size() > 1) {
                    PushClient.saveAcceptTime(context, arg0, result.cmdArgs.get(1));
                }
            }
            // The whole argument list is dispatched, and it may be null.
            dispatchCommand(context, command, result.cmdArgs, result.errorCode, result.reason, result.category);
        } else if (message instanceof SendMessageRequest) {
            SendMessageRequest request = (SendMessageRequest) message;
            MiPushMessage miPushMessage = PushMessageBuilder.createMessage(request, envelope.getMetaInfo(), !clicked);
            // A clicked message is reported and always delivered, even when its id was seen
            // before, and its id is not recorded. The duplicate check applies only to unclicked
            // deliveries.
            if (clicked) {
                PushClient.reportClickedMessage(context, miPushMessage.getMessageId(), envelope.getMetaInfo(), envelope.getAppId());
            } else if (!firstTime(miPushMessage.getMessageId())) {
                return;
            }
            // Builds the intent shape PushMessageReceiver.onReceive reads, then calls onReceive
            // directly, so delivery happens synchronously on this thread instead of through a
            // broadcast.
            Intent intent = new Intent("com.xiaomi.mipush.RECEIVE_MESSAGE");
            intent.setPackage(context.getPackageName());
            intent.putExtra("message_type", 1);
            intent.putExtra("key_message", miPushMessage);
            new PushServiceReceiver().onReceive(context, intent);
        } else if (message instanceof ClientNotification) {
            ClientNotification notification = (ClientNotification) message;
            // A sync result with null extras matches none of these branches and is ignored, as is
            // any other notification type.
            if (ReportEventType.SyncInfoResult.value.equals(notification.getType()) && notification.getExtra() != null) {
                ClientInfoSync.updateLocalInfo(context, notification);
            } else if (ReportEventType.DisablePushMessage.value.equals(notification.getType())) {
                // Marks the state as synced first, then drops the pending entry keyed by the
                // notification's id.
                PushStatusManager.getInstance(context).putExtra(PushActionType.DISABLE_PUSH, "synced");
                PushStatusManager.getInstance(context).remove(notification.getId());
            } else if (ReportEventType.EnablePushMessage.value.equals(notification.getType())) {
                PushStatusManager.getInstance(context).putExtra(PushActionType.ENABLE_PUSH, "synced");
                PushStatusManager.getInstance(context).remove(notification.getId());
            }
        }
    }
}
