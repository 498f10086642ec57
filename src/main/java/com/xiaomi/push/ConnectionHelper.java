/*
 * Handles envelopes sent to it and builds the replies. send passes each envelope to handle, and
 * any reply goes back through service.deliver. A Registration creates or refreshes the app record
 * stored under "app:<appId>". Every other envelope needs that record, because the record's
 * regSecret decrypts requests and encrypts answers. Aliases, accounts and topics live in separate
 * string sets keyed "alias:", "account:" and "topic:" plus the appId, and the "disabled:" flag
 * decides whether pushToApp delivers.
 */
package com.xiaomi.push;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Base64;

import app.log.api.Logger;

import com.xiaomi.push.service.ConnectionManager;
import com.xiaomi.push.service.IdGenerator;
import com.xiaomi.push.service.XMPushService;

import org.json.JSONObject;

import java.nio.ByteBuffer;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Stand-in for the push server, which can't be reached here: the service's connection ends in this
 * class, in the process. It registers apps (a registration id and secret per app), keeps each
 * app's aliases, accounts and topics, answers commands, and sends a message to a whole app
 * (pushToApp) through the running push service. What it knows lives in the "mipush_server" preferences.
 */
public class ConnectionHelper {
    /**
     * Source of the 16-byte registration secrets.
     */
    private static final SecureRandom RANDOM = new SecureRandom();
    /**
     * Static and not persisted, so it restarts at 0 in each process. The first push gets notifyId
     * 1.
     */
    private static int notifyId = 0;

    /**
     * Mode 0 is Context.MODE_PRIVATE.
     */
    private static SharedPreferences store(Context context) {
        return context.getSharedPreferences("mipush_server", 0);
    }

    /**
     * Returns a new StringUtils.randomString(12) on each call; the result does not depend on appId
     * or appKey.
     */
    public static String createAccount(Context context, String appId, String appKey) throws PushException {
        return StringUtils.randomString(12);
    }

    /**
     * Nothing to open in the process; a socket connection would be made here.
     */
    public static void connect(XMPushService service) throws PushException {
        Logger.logInfo("push connection (in-process stand-in) opened");
    }

    /**
     * The token becomes the connection's challenge.
     */
    public static void login(String userId, String token, AbstractConnection connection) throws PushException {
        connection.setChallenge(token);
    }

    /**
     * Marks the request binded with code 0, whatever challenge it is given.
     */
    public static void handleRequest(ConnectionManager.RequestEvent request, String challenge, AbstractConnection connection) throws PushException {
        request.setStatus(ConnectionManager.ConnectionState.binded, 0);
    }

    /**
     * Returns null both when the app has no record and when the stored text does not parse as
     * JSON.
     */
    private static JSONObject app(Context context, String appId) {
        String json = store(context).getString("app:" + appId, null);
        try {
            return json == null ? null : new JSONObject(json);
        } catch (Exception e) {
            return null;
        }
    }

    private static Set<String> set(Context context, String kind, String appId) {
        // Copies the stored set, because the set returned by getStringSet must not be modified in
        // place. The copy is what change edits.
        return new HashSet<>(store(context).getStringSet(kind + ":" + appId, new HashSet<>()));
    }

    /**
     * Writes the whole updated set back with commit, which writes synchronously. Adding a value
     * already present, or removing one that is absent, rewrites an unchanged set.
     */
    private static void change(Context context, String kind, String appId, String value, boolean add) {
        Set<String> values = set(context, kind, appId);
        if (add) {
            values.add(value);
        } else {
            values.remove(value);
        }
        store(context).edit().putStringSet(kind + ":" + appId, values).commit();
    }

    private static byte[] key(JSONObject app) {
        // The AES key is the Base64-decoded regSecret that was stored at registration.
        return Base64.decode(app.optString("regSecret"), Base64.NO_WRAP);
    }

    /**
     * Serializes the message, encrypts it with the app's key and flags the envelope as encrypted.
     * clientNotify is true only when the message is a ClientNotification.
     */
    private static PushEnvelope answer(JSONObject app, String appId, PushMessage<?, ?> message, CommandType type) throws Exception {
        PushEnvelope envelope = new PushEnvelope();
        envelope.setCommandType(type);
        envelope.setAppId(appId);
        envelope.setPackageName(app.optString("packageName"));
        envelope.setEncrypted(true);
        envelope.setPayload(ByteBuffer.wrap(AesCipher.encrypt(key(app), ThriftSerializer.serialize(message))));
        envelope.clientNotify = message instanceof ClientNotification;
        return envelope;
    }

    /**
     * The server's handling of an envelope from the service; its answers go back through the
     * service.
     */
    public static void send(XMPushService service, PushEnvelope envelope) throws PushException {
        // A null reply means there is nothing to send back, as with unknown apps or unhandled
        // message types.
        try {
            PushEnvelope reply = handle(service, envelope);
            if (reply != null) {
                service.deliver(reply);
            }
        } catch (PushException e) {
            // A PushException passes through unchanged; any other exception is wrapped with the
            // command type in its message.
            throw e;
        } catch (Exception e) {
            throw new PushException("the push server failed on " + envelope.getCommandType(), e);
        }
    }

    private static PushEnvelope handle(Context context, PushEnvelope envelope) throws Exception {
        String appId = envelope.getAppId();
        // Registration is handled before any record lookup, and its payload is read as plain
        // bytes, since the client has no secret yet.
        if (envelope.getCommandType() == CommandType.Registration) {
            RegistrationRequest request = new RegistrationRequest();
            ThriftSerializer.deserialize(request, envelope.getPayload());
            JSONObject app = app(context, request.getAppId());
            // The regId is kept only when a record exists and its appKey equals the request's.
            // Otherwise a new id is built from 20 and 24 random characters joined by "/", so a
            // changed appKey gets a new regId.
            String regId = app != null && TextUtils.equals(app.optString("appKey"), request.getAppKey())
                    ? app.optString("regId") : StringUtils.randomString(20) + "/" + StringUtils.randomString(24);
            // A new secret is drawn on every registration, even when the regId is kept. The next
            // line replaces the stored record as a whole, while the alias, account and topic sets,
            // which sit under other keys, are left as they are.
            byte[] secret = new byte[16];
            RANDOM.nextBytes(secret);
            app = new JSONObject();
            app.put("packageName", request.getPackageName());
            app.put("appKey", request.getAppKey());
            app.put("regId", regId);
            app.put("regSecret", Base64.encodeToString(secret, Base64.NO_WRAP));
            store(context).edit().putString("app:" + request.getAppId(), app.toString()).commit();
            RegistrationRequest result = new RegistrationRequest();
            result.setRequestId(request.getId());
            result.setAppId(request.getAppId());
            result.setPackageName(request.getPackageName());
            result.setRegId(regId);
            result.setRegSecret(app.getString("regSecret"));
            result.setRegion("China");
            PushEnvelope reply = new PushEnvelope();
            reply.setCommandType(CommandType.Registration);
            reply.setAppId(request.getAppId());
            reply.setPackageName(request.getPackageName());
            // The reply is left unencrypted, because it is what hands the new secret to the
            // client.
            reply.setPayload(ByteBuffer.wrap(ThriftSerializer.serialize(result)));
            return reply;
        }
        JSONObject app = app(context, appId);
        if (app == null) {
            Logger.logError("push server: unknown app " + appId);
            return null;
        }
        // The payload is decrypted only when the envelope says it is encrypted.
        byte[] payload = envelope.isEncrypted() ? AesCipher.decrypt(key(app), envelope.getPayload()) : envelope.getPayload();
        Object message = ThriftSerializer.read(payload);
        if (message instanceof CommandMessage) {
            CommandMessage command = (CommandMessage) message;
            // Null arguments become an empty list, so arg0 is null both when there are no
            // arguments and when the list is empty.
            List<String> args = command.getCommandArgs() == null ? new ArrayList<>() : command.getCommandArgs();
            String arg0 = args.isEmpty() ? null : args.get(0);
            String name = command.getCommand();
            // Alias and account changes need a first argument. The boolean passed to change is
            // true for the set command and false for the unset command.
            if (arg0 != null) {
                if (ReportTarget.COMMAND_SET_ALIAS.value.equals(name) || ReportTarget.COMMAND_UNSET_ALIAS.value.equals(name)) {
                    change(context, "alias", appId, arg0, ReportTarget.COMMAND_SET_ALIAS.value.equals(name));
                } else if (ReportTarget.COMMAND_SET_ACCOUNT.value.equals(name) || ReportTarget.COMMAND_UNSET_ACCOUNT.value.equals(name)) {
                    change(context, "account", appId, arg0, ReportTarget.COMMAND_SET_ACCOUNT.value.equals(name));
                }
            }
            // This command gets no reply at all.
            if (ReportTarget.COMMAND_CHK_VDEVID.value.equals(name)) {
                return null;
            }
            // Every other command name is echoed back with its arguments, known or not, including
            // set and unset commands that had no argument.
            ConfigMessage result = new ConfigMessage();
            result.setId(command.getId());
            result.setAppId(appId);
            result.setCmdName(name);
            result.setCmdArgs(args);
            result.setCategory(command.getCategory());
            result.setPackageName(command.getPackageName());
            return answer(app, appId, result, CommandType.Command);
        } else if (message instanceof SubscriptionRequest) {
            SubscriptionRequest request = (SubscriptionRequest) message;
            // The topic is added, and the request itself is sent back as the answer.
            change(context, "topic", appId, request.getTopic(), true);
            return answer(app, appId, request, CommandType.Subscription);
        } else if (message instanceof UnSubscriptionRequest) {
            UnSubscriptionRequest request = (UnSubscriptionRequest) message;
            change(context, "topic", appId, request.getTopic(), false);
            return answer(app, appId, request, CommandType.UnSubscription);
        } else if (message instanceof UnRegistrationRequest) {
            // The reply is built before the record is removed, because answer needs the record's
            // regSecret to encrypt.
            PushEnvelope reply = answer(app, appId, (UnRegistrationRequest) message, CommandType.UnRegistration);
            store(context).edit().remove("app:" + appId).remove("alias:" + appId).remove("topic:" + appId)
                    .remove("account:" + appId).commit();
            return reply;
        } else if (message instanceof ClientNotification) {
            ClientNotification notification = (ClientNotification) message;
            String type = notification.getType();
            // The flag is true for DisablePushMessage and false for EnablePushMessage, and
            // pushToApp reads it. An answer goes back only when the notification asks for an ack.
            if (ReportEventType.DisablePushMessage.value.equals(type) || ReportEventType.EnablePushMessage.value.equals(type)) {
                store(context).edit().putBoolean("disabled:" + appId, ReportEventType.DisablePushMessage.value.equals(type)).commit();
                if (notification.requireAck) {
                    return answer(app, appId, notification, CommandType.Notification);
                }
            } else if (ReportEventType.SyncInfo.value.equals(type)) {
                ClientNotification result = new ClientNotification(notification.getId(), false);
                result.setType(ReportEventType.SyncInfoResult.value);
                // Each value is its set joined with commas; for example, aliases {a, b} become
                // "a,b" or "b,a", since HashSet order is not fixed.
                result.putExtra("aliases", StringUtils.join(set(context, "alias", appId), ","));
                result.putExtra("topics", StringUtils.join(set(context, "topic", appId), ","));
                result.putExtra("user_accounts", StringUtils.join(set(context, "account", appId), ","));
                return answer(app, appId, result, CommandType.Notification);
            }
        }
        // Other message types, and notifications of any other type, get no reply.
        return null;
    }

    /**
     * Returns false without sending when the service is absent or not connected, the app is
     * unknown or push is disabled for it. It also returns false when building or delivering the
     * envelope throws.
     */
    public static boolean pushToApp(Context context, String appId, String title, String description, String content,
                                    boolean passThrough) {
        XMPushService service = XMPushService.getInstance();
        JSONObject app = app(context, appId);
        if (service == null || !service.isConnected() || app == null || store(context).getBoolean("disabled:" + appId, false)) {
            return false;
        }
        try {
            SendMessageRequest request = new SendMessageRequest();
            // The one generated id is shared by the request, its content and its meta info.
            request.setId(IdGenerator.nextId());
            request.setAppId(appId);
            request.setPackageName(app.optString("packageName"));
            SendMessageRequest.Content body = new SendMessageRequest.Content();
            body.id = request.getId();
            body.content = content;
            request.setMessage(body);
            PushMetaInfo meta = new PushMetaInfo();
            meta.setId(request.getId());
            meta.title = title;
            meta.description = description;
            meta.passThrough = passThrough ? 1 : 0;
            // The lock makes concurrent pushes each get a distinct notifyId from the static
            // counter.
            synchronized (ConnectionHelper.class) {
                meta.notifyId = ++notifyId;
            }
            // The meta info is attached after answer, which does not set it, and it travels
            // unencrypted beside the encrypted payload.
            PushEnvelope envelope = answer(app, appId, request, CommandType.SendMessage);
            envelope.setMetaInfo(meta);
            service.deliver(envelope);
            return true;
        } catch (Exception e) {
            Logger.logException(e);
            return false;
        }
    }
}
