/*
 * Gives a static push-client API. It keeps per-app state (topic, alias and account timestamps, the
 * accept-time window and throttle stamps) as keys in the "mipush_extra" SharedPreferences file. It
 * turns caller requests into command, subscription, registration and notification messages, which
 * it hands to PushServiceManager. Registration goes registerApp → registerAppWithCallback →
 * registerAppInternal, which stores the application context in the static appContext and posts a
 * RegisterJob. doRegister either reuses a stored registration that is still valid or wipes local
 * state and sends a new RegistrationRequest. When a stored timestamp is recent, set requests skip
 * the service and report success locally, through PushMessageHandler or a command broadcast chosen
 * by PushMessageBuilder.getSdkVersion.
 */
package com.xiaomi.mipush.sdk;

import android.content.Context;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Build;
import android.text.TextUtils;

import app.log.api.Logger;
import app.stats.model.StatsConfig;
import report.scheduler.ReportApi;
import report.scheduler.ReportManager;
import com.xiaomi.push.AliasListTask;
import com.xiaomi.push.ClientNotification;
import com.xiaomi.push.ClientReportType;
import com.xiaomi.push.CommandMessage;
import com.xiaomi.push.CommandType;
import com.xiaomi.push.DeviceInfoUtils;
import com.xiaomi.push.PreferenceCommitUtils;
import com.xiaomi.push.PreferenceUtils;
import com.xiaomi.push.PushEnvironment;
import com.xiaomi.push.PushReportUtils;
import com.xiaomi.push.RegistrationRequest;
import com.xiaomi.push.ReportEventType;
import com.xiaomi.push.ReportTarget;
import com.xiaomi.push.ServiceUtils;
import com.xiaomi.push.SystemUtils;
import com.xiaomi.push.TaskExecutor;
import com.xiaomi.push.TopicListTask;
import com.xiaomi.push.UnRegistrationRequest;
import com.xiaomi.push.UploadSetting;
import com.xiaomi.push.service.receivers.NetworkStatusReceiver;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

/**
 * push service api
 */
public abstract class PushClient {
    /**
     * Application context set by registerAppInternal. doRegister, scheduleVersionCheck,
     * scheduleDataCollection and resumePendingSyncs all read it, so they depend on
     * registerAppInternal having run before them.
     */
    static Context appContext = null;

    static {
        System.currentTimeMillis();
    }

    /**
     * Returns the epoch-millis time stored under "account_"+account, or -1 when no such key
     * exists. sendAliasCommand treats a negative value as an account that was never set, and
     * otherwise compares the value against the one-hour window.
     */
    public static long getAccountTime(Context context, String account) {
        return context.getSharedPreferences("mipush_extra", 0).getLong("account_" + account, -1L);
    }

    /**
     * Returns the time stored under "alias_"+alias, or -1 when absent. sendAliasCommand uses it
     * for the 24-hour skip on set-alias and for the never-set check on unset-alias.
     */
    public static long getAliasTime(Context context, String alias) {
        return context.getSharedPreferences("mipush_extra", 0).getLong("alias_" + alias, -1L);
    }

    /**
     * Returns the time stored under "topic_"+topic, or -1 when absent. A missing key makes now
     * minus -1 huge, so subscribeTopic always sends in that case.
     */
    public static long getTopicTime(Context context, String topic) {
        return context.getSharedPreferences("mipush_extra", 0).getLong("topic_" + topic, -1L);
    }

    /**
     * Used only as the default for the data-collection switch in scheduleDataCollection, so this
     * ROM check decides collection when the remote config holds no value.
     */
    private static boolean isPushAvailable() {
        return SystemUtils.isMiuiRom();
    }

    /**
     * Writes the current time under "topic_"+topic with a synchronous commit. subscribeTopic reads
     * it to skip a resend within 24 hours.
     */
    static synchronized void saveTopicTime(Context context, String topic) {
        SharedPreferences sharedPrefs = context.getSharedPreferences("mipush_extra", 0);
        sharedPrefs.edit().putLong("topic_" + topic, System.currentTimeMillis()).commit();
    }

    /**
     * Removes each key listed by getTopicList. Keys containing "**ALL**" are left out of that
     * list, so they survive this call.
     */
    static synchronized void removeAllTopics(Context context) {
        List<String> topics = getTopicList(context);
        for (String topic : topics) {
            removeTopic(context, topic);
        }
    }

    /**
     * Hands the id to clearNotificationById. clearPushSession passes -1 to the same call.
     */
    public static void setPushSession(Context context, int sessionId) {
        PushServiceManager.getInstance(context).clearNotificationById(sessionId);
    }

    /**
     * Deletes one topic timestamp. With the key gone, the next subscribeTopic for that topic
     * reaches the service again.
     */
    static synchronized void removeTopic(Context context, String topic) {
        SharedPreferences sharedPrefs = context.getSharedPreferences("mipush_extra", 0);
        sharedPrefs.edit().remove("topic_" + topic).commit();
    }

    /**
     * Scans every key in the prefs file: "topic_news" yields "news", and any key containing
     * "**ALL**" is skipped. Returns an empty list when nothing matches; the Map gives no ordering
     * promise.
     */
    public static List<String> getTopicList(Context context) {
        List<String> topics = new ArrayList<String>();
        SharedPreferences sharedPrefs = context.getSharedPreferences("mipush_extra", 0);
        Map<String, ?> entries = sharedPrefs.getAll();
        for (Map.Entry<String, ?> entry : entries.entrySet()) {
            String key = entry.getKey();
            if (key.startsWith("topic_") && !key.contains("**ALL**")) {
                topics.add(key.substring("topic_".length()));
            }
        }
        return topics;
    }

    /**
     * Stores the current time under "alias_"+alias. A set-alias within 24 hours of this time is
     * answered locally by sendAliasCommand.
     */
    static synchronized void saveAlias(Context context, String alias) {
        SharedPreferences sharedPrefs = context.getSharedPreferences("mipush_extra", 0);
        sharedPrefs.edit().putLong("alias_" + alias, System.currentTimeMillis()).commit();
    }

    /**
     * Deletes the alias timestamp. A later unsetAlias for the same alias is then only logged,
     * because getAliasTime returns -1.
     */
    static synchronized void removeAlias(Context context, String alias) {
        SharedPreferences sharedPrefs = context.getSharedPreferences("mipush_extra", 0);
        sharedPrefs.edit().remove("alias_" + alias).commit();
    }

    /**
     * Removes every key found by getAliasList, one synchronized removeAlias call per alias.
     */
    static synchronized void removeAllAliases(Context context) {
        List<String> aliases = getAliasList(context);
        for (String alias : aliases) {
            removeAlias(context, alias);
        }
    }

    /**
     * Same prefix scan as getTopicList, but for "alias_" with no exclusion: "alias_abc" yields
     * "abc".
     */
    public static List<String> getAliasList(Context context) {
        List<String> aliases = new ArrayList<String>();
        SharedPreferences sharedPrefs = context.getSharedPreferences("mipush_extra", 0);
        Map<String, ?> entries = sharedPrefs.getAll();
        for (Map.Entry<String, ?> entry : entries.entrySet()) {
            String key = entry.getKey();
            if (key.startsWith("alias_")) {
                aliases.add(key.substring("alias_".length()));
            }
        }
        return aliases;
    }

    /**
     * Stores the current time under "account_"+account. A set-account within one hour of it is
     * answered locally.
     */
    static synchronized void saveAccountTime(Context context, String account) {
        SharedPreferences sharedPrefs = context.getSharedPreferences("mipush_extra", 0);
        sharedPrefs.edit().putLong("account_" + account, System.currentTimeMillis()).commit();
    }

    /**
     * Deletes the account timestamp, after which unsetAccount only logs.
     */
    static synchronized void removeAccount(Context context, String account) {
        SharedPreferences sharedPrefs = context.getSharedPreferences("mipush_extra", 0);
        sharedPrefs.edit().remove("account_" + account).commit();
    }

    /**
     * Removes every key returned by getAccountList.
     */
    static synchronized void removeAllAccounts(Context context) {
        List<String> acounts = getAccountList(context);
        for (String acount : acounts) {
            removeAccount(context, acount);
        }
    }

    /**
     * Prefix scan for "account_" keys; "account_u1" yields "u1".
     */
    public static List<String> getAccountList(Context context) {
        List<String> accounts = new ArrayList<String>();
        SharedPreferences sharedPrefs = context.getSharedPreferences("mipush_extra", 0);
        Map<String, ?> entries = sharedPrefs.getAll();
        for (Map.Entry<String, ?> entry : entries.entrySet()) {
            String key = entry.getKey();
            if (key.startsWith("account_")) {
                accounts.add(key.substring("account_".length()));
            }
        }
        return accounts;
    }

    /**
     * Stores the window as a single "start,end" string. isSameAcceptTime builds the same shape, so
     * both must keep this exact format.
     */
    static synchronized void saveAcceptTime(Context context, String startTime, String endTime) {
        SharedPreferences sharedPrefs = context.getSharedPreferences("mipush_extra", 0);
        SharedPreferences.Editor editor = sharedPrefs.edit();
        editor.putString("accept_time", startTime + "," + endTime);
        PreferenceCommitUtils.commit(editor);
    }

    /**
     * Removes the stored window, so getAcceptTime falls back to its default.
     */
    static synchronized void removeAcceptTime(Context context) {
        SharedPreferences sharedPrefs = context.getSharedPreferences("mipush_extra", 0);
        SharedPreferences.Editor editor = sharedPrefs.edit();
        editor.remove("accept_time");
        PreferenceCommitUtils.commit(editor);
    }

    /**
     * The default "00:00-23:59" uses a hyphen, while every compared value contains a comma. A
     * window is therefore only recognised as unchanged after one has actually been saved.
     */
    protected static String getAcceptTime(Context context) {
        SharedPreferences sharedPrefs = context.getSharedPreferences("mipush_extra", 0);
        return sharedPrefs.getString("accept_time", "00:00-23:59");
    }

    /**
     * Compares the stored window with start+","+end in the GMT+08 form produced by setAcceptTime.
     */
    private static boolean isSameAcceptTime(Context context, String startTime, String endTime) {
        String oldAcceptTime = getAcceptTime(context);
        String newAcceptTime = startTime + "," + endTime;
        return TextUtils.equals(oldAcceptTime, newAcceptTime);
    }

    /**
     * True when more than 5000 ms separate now and last_reg_request. A missing key (-1) makes the
     * gap huge, so the first call passes. abs() also blocks when the stored time is up to 5 s in
     * the future.
     */
    private static boolean shouldRegisterAgain(Context context) {
        SharedPreferences sharedPrefs = context.getSharedPreferences("mipush_extra", 0);
        long lastRequestTime = sharedPrefs.getLong("last_reg_request", -1);
        long now = System.currentTimeMillis();
        return Math.abs(now - lastRequestTime) > 5000;
    }

    /**
     * Stamps the latest registration attempt; doRegister calls this after both the reuse and
     * fresh-registration paths.
     */
    private static void saveLastRegRequest(Context context) {
        SharedPreferences sharedPrefs = context.getSharedPreferences("mipush_extra", 0);
        SharedPreferences.Editor edit = sharedPrefs.edit();
        edit.putLong("last_reg_request", System.currentTimeMillis());
        PreferenceCommitUtils.commit(edit);
    }

    /**
     * Reports the connection state kept by PushServiceManager; doRegister checks it before pulling
     * offline messages.
     */
    public static boolean isConnected(Context context) {
        return PushServiceManager.getInstance(context).isConnected();
    }

    /**
     * Each channel check throws IllegalArgumentException via checkNotNull for a null context, then
     * asks PushChannelConfig whether that channel is enabled.
     */
    protected static boolean isHuaweiPushEnabled(Context context) {
        checkNotNull(context, "context");
        return PushChannelConfig.getInstance(context).isChannelEnabled(AssemblePushChannel.ASSEMBLE_PUSH_HUAWEI);
    }

    protected static boolean isFcmPushEnabled(Context context) {
        checkNotNull(context, "context");
        return PushChannelConfig.getInstance(context).isChannelEnabled(AssemblePushChannel.ASSEMBLE_PUSH_FCM);
    }

    protected static boolean isCosPushEnabled(Context context) {
        checkNotNull(context, "context");
        return PushChannelConfig.getInstance(context).isChannelEnabled(AssemblePushChannel.ASSEMBLE_PUSH_COS);
    }

    protected static boolean isFtosPushEnabled(Context context) {
        return PushChannelConfig.getInstance(context).isChannelEnabled(AssemblePushChannel.ASSEMBLE_PUSH_FTOS);
    }

    /**
     * Accepts hours 0–23 and minutes 0–59 in device local time; any other value throws
     * IllegalArgumentException. The window is converted to GMT+08 minutes of the day. If that
     * converted window is already stored, the caller gets the local-time window back without a
     * network command; otherwise a set-accept-time command is sent.
     */
    public static void setAcceptTime(Context context, int startHour, int startMin, int endHour, int endMin, String category) {
        if (startHour >= 0 && startHour < 24 && endHour >= 0 && endHour < 24 && startMin >= 0 && startMin < 60 && endMin >= 0 && endMin < 60) {
            long startTime;
            long endTime;
            TimeZone gmt8 = TimeZone.getTimeZone("GMT+08");
            long deltaTime = (long) gmt8.getRawOffset() - (long) TimeZone.getDefault().getRawOffset();
            deltaTime = deltaTime / 1000L / 60L;
            // Adding 24*60 before the modulo keeps the result non-negative. On a UTC device delta
            // is 480, so 22:30 gives (1350+480+1440)%1440 = 390, i.e. 06:30. On UTC+10, delta is
            // -120, so 01:00 gives (60-120+1440)%1440 = 1380, i.e. 23:00.
            startTime = (startHour * 60 + startMin + deltaTime + (24*60))%(24*60);
            endTime = (endHour * 60 + endMin + deltaTime + (24*60))%(24*60);
            ArrayList<String> acceptTime = new ArrayList<String>();
            // Zero-padded "HH:mm", e.g. 390 minutes becomes "06:30". These converted strings are
            // what gets sent and compared.
            acceptTime.add(String.format("%1$02d:%2$02d", startTime / 60, startTime % 60));
            acceptTime.add(String.format("%1$02d:%2$02d", endTime / 60, endTime % 60));
            // The unconverted local window, used only in the local reply, so the caller sees the
            // hours it passed in.
            ArrayList<String> acceptTimeDefaultTimeZone = new ArrayList<String>();
            acceptTimeDefaultTimeZone.add(String.format("%1$02d:%2$02d", startHour, startMin));
            acceptTimeDefaultTimeZone.add(String.format("%1$02d:%2$02d", endHour, endMin));
            if (isSameAcceptTime(context, acceptTime.get(0), acceptTime.get(1))) {
                // Version 1 routes the reply straight to PushMessageHandler with result code 0.
                // Other versions build a MiPushCommandMessage and broadcast it. The same split
                // appears in subscribeTopic, sendAliasCommand and doRegister.
                if (1 == PushMessageBuilder.getSdkVersion(context)) {
                    PushMessageHandler.handleCommand(context, category, ReportTarget.COMMAND_SET_ACCEPT_TIME.value, 0L, null, acceptTimeDefaultTimeZone);
                } else {
                    MiPushCommandMessage commondMessage = PushMessageBuilder.createCommandMessage(ReportTarget.COMMAND_SET_ACCEPT_TIME.value, acceptTimeDefaultTimeZone, 0L, null, null);
                    PushMessageBuilder.sendCommandBroadcast(context, commondMessage);
                }
            } else {
                // The window changed, so the converted GMT+08 values go to the service through
                // sendPushCommand, which drops the request when no app id is stored.
                sendPushCommand(context, ReportTarget.COMMAND_SET_ACCEPT_TIME.value, acceptTime, category);
            }
            return;
        }
        throw new IllegalArgumentException("the input parameter is not valid.");
    }

    /**
     * Full-day window 00:00 to 23:59 local time, converted like any other window.
     */
    public static void setAcceptTimeAllDay(Context context, String category) {
        setAcceptTime(context, 0, 0, 23, 59, category);
    }

    public static void syncPushState(Context context) {
        PushServiceManager manager = PushServiceManager.getInstance(context);
        manager.setNotificationType();
    }

    public static void disablePushDelivery(Context context) {
        PushServiceManager manager = PushServiceManager.getInstance(context);
        manager.setPushEnabled(true);
    }

    public static void enablePushDelivery(Context context) {
        PushServiceManager manager = PushServiceManager.getInstance(context);
        manager.setPushEnabled(false);
    }

    /**
     * Passes an identical start and end of 00:00 through the normal conversion and send path.
     */
    public static void removeAcceptTimeAllDay(Context context, String category) {
        setAcceptTime(context, 0, 0, 0, 0, category);
    }

    /**
     * An empty or null alias is ignored silently; no command or reply is produced.
     */
    public static void setAlias(Context context, String alias, String category) {
        if (!TextUtils.isEmpty(alias)) {
            sendAliasCommand(context, ReportTarget.COMMAND_SET_ALIAS.value, alias, category);
        }
    }

    /**
     * Unlike setAlias there is no empty check here; sendAliasCommand decides by the stored alias
     * time whether anything is sent.
     */
    public static void unsetAlias(Context context, String alias, String category) {
        sendAliasCommand(context, ReportTarget.COMMAND_UNSET_ALIAS.value, alias, category);
    }

    /**
     * An empty account id returns without sending or replying.
     */
    public static void setAccount(Context context, String accountId, String category) {
        if (!TextUtils.isEmpty(accountId)) {
            sendAliasCommand(context, ReportTarget.COMMAND_SET_ACCOUNT.value, accountId, category);
        }
    }

    /**
     * Passed straight on; sendAliasCommand only logs when no account time is stored.
     */
    public static void unsetAccount(Context context, String accountId, String category) {
        sendAliasCommand(context, ReportTarget.COMMAND_UNSET_ACCOUNT.value, accountId, category);
    }

    /**
     * Clears the notification matching this package and message id through PushServiceManager.
     */
    public static void setPushPair(Context context, String packageName, String msgId) {
        PushServiceManager manager = PushServiceManager.getInstance(context);
        manager.clearNotificationByKey(packageName, msgId);
    }

    /**
     * -1 is the id given to clearNotificationById here; startPushService, doRegister and
     * sendClientInfoReport call this while resetting state.
     */
    public static void clearPushSession(Context context) {
        PushServiceManager manager = PushServiceManager.getInstance(context);
        manager.clearNotificationById(-1);
    }

    /**
     * Returns silently when no app id is stored or the topic is empty. A topic saved within the
     * last 24 hours is answered locally with code 0; otherwise a SubscriptionRequest goes to the
     * service.
     */
    public static void subscribeTopic(Context context, String topic, String category) {
        if (TextUtils.isEmpty(ClientConfigStore.getInstance(context).getAppId())) {
            return;
        }
        if (TextUtils.isEmpty(topic)) {
            return;
        }
        long cuTime = getTopicTime(context, topic);
        // 24*60*60*1000 = 86,400,000 ms, which fits in an int. A stored time of -1 always exceeds
        // it.
        if (Math.abs(System.currentTimeMillis() - cuTime) > 24 * 60 * 60 * 1000) {
            com.xiaomi.push.SubscriptionRequest subscribeRequest = new com.xiaomi.push.SubscriptionRequest();
            String packageName = context.getPackageName();
            // One generated id is set on the request and written to the log line, so both carry
            // the same value.
            String generatedId = com.xiaomi.push.service.IdGenerator.nextId();
            subscribeRequest.setRequestId(generatedId);
            subscribeRequest.setAppId(ClientConfigStore.getInstance(context).getAppId());
            subscribeRequest.setTopic(topic);
            subscribeRequest.setPackageName(packageName);
            subscribeRequest.setExtra(category);
            Logger.logInfoSafe("cmd:" + ReportTarget.COMMAND_SUBSCRIBE_TOPIC + ", " + generatedId);
            // The timestamp is not saved here, so repeated calls keep sending until saveTopicTime
            // runs elsewhere.
            PushServiceManager.getInstance(context).sendMessageAuto(subscribeRequest, CommandType.Subscription, null);
        } else {
            if (1 == PushMessageBuilder.getSdkVersion(context)) {
                PushMessageHandler.handleTopicCommand(context, category, 0L, null, topic);
            } else {
                // The local reply carries the single topic as its only argument.
                List<String> topicList = new ArrayList<String>();
                topicList.add(topic);
                MiPushCommandMessage commondMessage = PushMessageBuilder.createCommandMessage(ReportTarget.COMMAND_SUBSCRIBE_TOPIC.value, topicList, 0L, null, null);
                PushMessageBuilder.sendCommandBroadcast(context, commondMessage);
            }
        }
    }

    /**
     * Each upload method asks PushServiceManager to sync the token for its own channel with a null
     * first argument. resumePendingSyncs re-calls these while their status is still "syncing".
     */
    public static void uploadHuaweiToken(Context context) {
        PushServiceManager.getInstance(context).sendSyncCommand(null, PushActionType.UPLOAD_HUAWEI_TOKEN, AssemblePushChannel.ASSEMBLE_PUSH_HUAWEI);
    }

    public static void uploadFcmToken(Context context) {
        PushServiceManager.getInstance(context).sendSyncCommand(null, PushActionType.UPLOAD_FCM_TOKEN, AssemblePushChannel.ASSEMBLE_PUSH_FCM);
    }

    public static void uploadCosToken(Context context) {
        PushServiceManager.getInstance(context).sendSyncCommand(null, PushActionType.UPLOAD_COS_TOKEN, AssemblePushChannel.ASSEMBLE_PUSH_COS);
    }

    public static void uploadFtosToken(Context context) {
        PushServiceManager.getInstance(context).sendSyncCommand(null, PushActionType.UPLOAD_FTOS_TOKEN, AssemblePushChannel.ASSEMBLE_PUSH_FTOS);
    }

    /**
     * Outcomes by command: set-alias within 24 h of the stored time gets a local reply;
     * unset-alias with no stored time is logged only; set-account within one hour gets a local
     * reply; unset-account with no stored time is logged only. Everything else goes to
     * sendPushCommand, including set-alias after 24 h.
     */
    protected static void sendAliasCommand(Context context, String cmd, String alias, String category) {
        ArrayList<String> arg = new ArrayList<String>();
        // An empty alias or account produces an empty argument list instead of a blank entry.
        if (!TextUtils.isEmpty(alias)) {
            arg.add(alias);
        }

        // A missing key returns -1, so now+1 is never under 86,400,000 and a set-alias that was
        // never saved falls through to the send path.
        if (ReportTarget.COMMAND_SET_ALIAS.value.equalsIgnoreCase(cmd) && Math.abs(System.currentTimeMillis() - getAliasTime(context, alias)) < 24 * 3600 * 1000) {
            if (1 == PushMessageBuilder.getSdkVersion(context)) {
                PushMessageHandler.handleCommand(context, category, cmd, 0L, null, arg);
            } else {
                // The local reply uses the set-alias command name and passes the category as the
                // last argument of createCommandMessage.
                MiPushCommandMessage commondMessage = PushMessageBuilder.createCommandMessage(ReportTarget.COMMAND_SET_ALIAS.value, arg, 0L, null, category);
                PushMessageBuilder.sendCommandBroadcast(context, commondMessage);
            }
        } else if (ReportTarget.COMMAND_UNSET_ALIAS.value.equalsIgnoreCase(cmd) && getAliasTime(context, alias) < 0) {
            Logger.logInfo("Don't cancel alias for " + com.xiaomi.push.StringUtils.truncate(arg.toString(), 3) + " is unseted");
        } else if (!ReportTarget.COMMAND_SET_ACCOUNT.value.equalsIgnoreCase(cmd) || Math.abs(System.currentTimeMillis() - getAccountTime(context, alias)) >= 3600 * 1000) {
            // Inside the send branch, an unset-account is held back only when getAccountTime is
            // negative; every other command is sent.
            if (!ReportTarget.COMMAND_UNSET_ACCOUNT.value.equalsIgnoreCase(cmd) || getAccountTime(context, alias) >= 0) {
                sendPushCommand(context, cmd, arg, category);
            } else {
                Logger.logInfo("Don't cancel account for " + com.xiaomi.push.StringUtils.truncate(arg.toString(), 3) + " is unseted");
            }

        } else {
            // A set-account within the hour is answered locally with code 0, in the same way as
            // the recent set-alias case.
            if (1 == PushMessageBuilder.getSdkVersion(context)) {
                PushMessageHandler.handleCommand(context, category, cmd, 0L, null, arg);
            } else {
                MiPushCommandMessage commondMessage = PushMessageBuilder.createCommandMessage(ReportTarget.COMMAND_SET_ACCOUNT.value, arg, 0L, null, category);
                PushMessageBuilder.sendCommandBroadcast(context, commondMessage);
            }
        }
    }

    /**
     * Drops the request silently when no app id is stored. Otherwise it builds a CommandMessage
     * with a fresh request id, app id, the command, each argument in list order, the category as
     * extra and the package name, then hands it to sendMessageAuto as CommandType.Command.
     */
    protected static void sendPushCommand(Context context, String cmd, ArrayList<String> arg, String category) {
        if (TextUtils.isEmpty(ClientConfigStore.getInstance(context).getAppId())) {
            return;
        }
        CommandMessage cm = new CommandMessage();
        String packageName = context.getPackageName();
        String generatedId = com.xiaomi.push.service.IdGenerator.nextId();
        cm.setRequestId(generatedId);
        cm.setAppId(ClientConfigStore.getInstance(context).getAppId());
        cm.setCommand(cmd);
        for (String value : arg) {
            cm.addCommandArg(value);
        }
        cm.setExtra(category);
        cm.setPackageName(packageName);
        Logger.logInfoSafe("cmd:" + cmd + ", " + generatedId);
        PushServiceManager.getInstance(context).sendMessageAuto(cm, CommandType.Command, null);
    }

    /**
     * Declares no methods. doRegister registers any non-null instance with
     * PushMessageHandler.addResultCallback.
     */
    public interface ResultCallback<R> {
    }

    /**
     * Every method has an empty body, so subclasses override only what they need. doRegister
     * registers a non-null instance with PushMessageHandler; on the reuse path with SDK version 1
     * it calls onRegisterResult directly with code 0 and the stored reg id.
     */
    @Deprecated
    public static abstract class LegacyPushCallback {
        private String name;

        protected String getName() {
            return name;
        }

        public void onReceiveMessage(MiPushMessage message) {
        }

        public void onNotificationMessageArrived(String s, String s1, String s2, boolean b) {
        }

        public void onCommandResult(String s, long l, String s1, List<String> list) {
        }

        public void onSetAliasResult(long l, String s, String s1) {
        }

        public void onUnsetAliasResult(long l, String s, String s1) {
        }

        public void onRegisterResult(long l, String s, String s1) {

        }
    }

    /**
     * Throws IllegalArgumentException naming the parameter; inside doRegister that exception is
     * caught and logged by the outer catch.
     */
    private static void checkNotNull(Object value, String name) {
        if (value == null) {
            throw new IllegalArgumentException("param " + name + " is not nullable");
        }
    }

    /**
     * Stamps the last offline-message pull; doRegister calls it right after sending the pull
     * notification.
     */
    private static void saveLastPullNotification(Context context) {
        SharedPreferences sharedPrefs = context.getSharedPreferences("mipush_extra", 0);
        SharedPreferences.Editor editor = sharedPrefs.edit();
        editor.putLong("last_pull_notification", System.currentTimeMillis());
        PreferenceCommitUtils.commit(editor);
    }

    /**
     * True when more than 5*60*1000 = 300,000 ms have passed since the last pull, or when none is
     * stored (-1).
     */
    private static boolean shouldPullNotification(Context context) {
        SharedPreferences sharedPrefs = context.getSharedPreferences("mipush_extra", 0);
        long lastPullTime = sharedPrefs.getLong("last_pull_notification", -1);
        long now = System.currentTimeMillis();
        return Math.abs(now - lastPullTime) > 5 * 60 * 1000;
    }

    /**
     * Returns null until ClientConfigStore reports itself initialized, even if a reg id string
     * exists.
     */
    public static String getRegId(Context context) {
        if (ClientConfigStore.getInstance(context).isInitialized()) {
            return ClientConfigStore.getInstance(context).getRegId();
        }
        return null;
    }

    /**
     * Reads the data-collection switch from OcConfigStore, defaulting to isPushAvailable(). When
     * the switch is on, it installs a PushServiceCallback uploader and posts a DownloadTask with
     * delay argument 10.
     */
    private static void scheduleDataCollection(Context context) {
        if (com.xiaomi.push.service.OcConfigStore.getInstance(appContext).getBoolean(UploadSetting.DataCollectionSwitch.getCode(),
                isPushAvailable())) {
            com.xiaomi.push.AwakeUploadHelper.getInstance(context).setUploader(new PushServiceCallback(context));
            com.xiaomi.push.JobScheduler.getInstance(appContext).postDelayed(new DownloadTask(), 10);
        }
    }

    /**
     * The check frequency comes from OcConfigStore with a default of 24*60*60 = 86,400. It is
     * passed as the period of a ClientConfigCheckTask, with 5 as the initial delay argument.
     */
    private static void scheduleVersionCheck() {
        int interval = com.xiaomi.push.service.OcConfigStore.getInstance(appContext).getInt(UploadSetting.OcVersionCheckFrequency.getCode(), 24 * 60 * 60);
        com.xiaomi.push.JobScheduler.getInstance(appContext).startPeriodicJobWithDelay(new ClientConfigCheckTask(appContext), interval, 5);
    }

    /**
     * Registers a NetworkStatusReceiver for connectivity changes on the application context. Any
     * Throwable is only logged, so a failure here does not stop registration.
     */
    private static void registerNetworkReceiver(Context context) {
        try {
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
            intentFilter.addCategory("android.intent.category.DEFAULT");
            context.getApplicationContext().registerReceiver(new NetworkStatusReceiver(null), intentFilter);
        } catch (Throwable e) {
            Logger.logException(e);
        }
    }

    /**
     * Re-issues each action whose PushStatusManager extra is still "syncing": disable, then
     * enable, then the four token uploads in channel order. An action that already finished has a
     * different value and is not repeated.
     */
    private static void resumePendingSyncs(Context context) {
        if ("syncing".equals(PushStatusManager.getInstance(appContext).getExtra(PushActionType.DISABLE_PUSH))) {
            disablePushDelivery(appContext);
        }
        if ("syncing".equals(PushStatusManager.getInstance(appContext).getExtra(PushActionType.ENABLE_PUSH))) {
            enablePushDelivery(appContext);
        }
        if ("syncing".equals(PushStatusManager.getInstance(appContext).getExtra(PushActionType.UPLOAD_HUAWEI_TOKEN))) {
            uploadHuaweiToken(appContext);
        }

        if ("syncing".equals(PushStatusManager.getInstance(appContext).getExtra(PushActionType.UPLOAD_FCM_TOKEN))) {
            uploadFcmToken(appContext);
        }

        if ("syncing".equals(PushStatusManager.getInstance(appContext).getExtra(PushActionType.UPLOAD_COS_TOKEN))) {
            uploadCosToken(context);
        }

        if ("syncing".equals(PushStatusManager.getInstance(appContext).getExtra(PushActionType.UPLOAD_FTOS_TOKEN))) {
            uploadFtosToken(context);
        }
    }

    /**
     * Resets PrefsHelper and clears OcConfigStore callbacks on every call, then stops if no
     * registration is stored. Otherwise it sends an UnRegistrationRequest built from the stored
     * app id, reg id and token, resets PushMessageHandler state, invalidates the store, syncs push
     * state, clears notifications and wipes the mipush_extra prefs.
     */
    public static void startPushService(Context context) {
        PrefsHelper.reset(context);
        com.xiaomi.push.service.OcConfigStore.getInstance(context).clearCallbacks();

        if (!ClientConfigStore.getInstance(context).isInitialized()) {
            return;
        }
        // The request fields are read from ClientConfigStore before invalidate() runs later in
        // this method.
        UnRegistrationRequest req = new UnRegistrationRequest();
        req.setRequestId(com.xiaomi.push.service.IdGenerator.nextId());
        req.setAppId(ClientConfigStore.getInstance(context).getAppId());
        req.setAppToken(ClientConfigStore.getInstance(context).getRegId());
        req.setAppSecret(ClientConfigStore.getInstance(context).getAppToken());
        req.setPackageName(context.getPackageName());
        PushServiceManager.getInstance(context).sendUnregisterRequest(req);
        PushMessageHandler.initHandler();
        PushMessageHandler.clearMessageCache();
        ClientConfigStore.getInstance(context).invalidate();
        syncPushState(context);
        clearPushSession(context);
        clearExtraPrefs(context);
    }

    /**
     * Removes every key in mipush_extra: topic, alias and account stamps, accept time and throttle
     * stamps. Afterwards set calls reach the service again and the 5-second register throttle no
     * longer applies.
     */
    protected static void clearExtraPrefs(Context context) {
        SharedPreferences sp = context.getSharedPreferences("mipush_extra", 0);
        SharedPreferences.Editor editor = sp.edit();
        editor.clear();
        editor.commit();
    }

    /**
     * Sets the report callback before buildUploadConfig, then uses that single config both for
     * ReportApi.init and, after PushSyncHelper.syncOnStart, for ReportApi.updateConfig. Finally it
     * adds a perf-event job callback to OcConfigStore.
     */
    private static void initSdkComponents(Context context) {
        PushReportUtils.setCallback(new ResourceTextHelper());
        StatsConfig config = PushReportUtils.buildUploadConfig(context);
        ReportManager.getInstance(context).setReportTag("3_7_9");
        ReportApi.init(context, config, new TopicListTask(context), new AliasListTask(context));
        PushSyncHelper.syncOnStart(context);
        ReportApi.updateConfig(context, config);
        com.xiaomi.push.service.OcConfigStore.getInstance(context).addCallback(new PerfEventJob(100, "perf event job update", context));
    }

    /**
     * Starts a plain thread that is neither kept nor joined; doRegister starts it only while the
     * update_devId flag is false.
     */
    private static void startUpdateDevIdThread() {
        new Thread(new DevIdUpdateTask()).start();
    }

    /**
     * Registers the callbacks and restarts the service when ServiceUtils says so, then either
     * reuses the stored registration or performs a fresh one. Both paths then schedule config
     * checks and data collection and start reporting. Any Throwable is caught and logged, so
     * callers never see a failure.
     */
    static void doRegister(Context context, String appId, String appToken, LegacyPushCallback callback,
                           String packageName, ResultCallback resultCallback) {
        try {
            Logger.checkDebugMode(context.getApplicationContext());
            Logger.logInfoSafe("sdk_version = 3_7_9");
            if (callback != null) {
                PushMessageHandler.addLegacyCallback(callback);
            }
            if (resultCallback != null) {
                PushMessageHandler.addResultCallback(resultCallback);
            }
            if (ServiceUtils.needsRestart(appContext)) {
                ServiceStarter.start(appContext);
            }
            // True when the stored environment type differs from the current one. This forces a
            // fresh registration even inside the 5-second throttle and is passed on to
            // sendRegisterRequest.
            boolean sendRequest = ClientConfigStore.getInstance(appContext).getEnvType() != PushEnvironment.getEnvType();
            // A second call within 5 s in the same environment takes the else branch at 676, which
            // only flushes the message cache and logs.
            if (sendRequest || shouldRegisterAgain(appContext)) {
                // Reuse requires an unchanged environment, stored credentials matching appId and
                // appToken, and a store that is not marked invalid; failing any of these leads to
                // a fresh registration.
                if (!sendRequest && ClientConfigStore.getInstance(appContext).isValidFor(appId, appToken) && !ClientConfigStore.getInstance(appContext).isInvalid()) {
                    if (1 == PushMessageBuilder.getSdkVersion(appContext)) {
                        // On SDK version 1 the callback must be non-null; a null one makes
                        // checkNotNull throw, the outer catch logs it, and the rest of the method
                        // is skipped.
                        checkNotNull(callback, "callback");
                        callback.onRegisterResult(0L, null, ClientConfigStore.getInstance(appContext).getRegId());
                    } else {
                        List<String> commandArgs = new ArrayList<String>();
                        commandArgs.add(ClientConfigStore.getInstance(appContext).getRegId());
                        MiPushCommandMessage commondMessage = PushMessageBuilder.createCommandMessage(ReportTarget.COMMAND_REGISTER.value, commandArgs, 0L, null, null);
                        PushMessageBuilder.sendCommandBroadcast(appContext, commondMessage);
                    }
                    // The registration is already valid, so messages held by PushServiceManager
                    // are flushed right away.
                    PushServiceManager.getInstance(appContext).flushMessageCache();
                    // Only when the store reports a version change is a ClientInfoUpdate
                    // notification sent, carrying the app and SDK versions, device info and the
                    // reg resource as "deviceid" when non-empty.
                    if (ClientConfigStore.getInstance(appContext).isVersionChanged()) {
                        ClientNotification cn = new ClientNotification();
                        cn.setAppId(ClientConfigStore.getInstance(appContext).getAppId());
                        cn.setType(ReportEventType.ClientInfoUpdate.value);
                        cn.setId(com.xiaomi.push.service.IdGenerator.nextId());
                        cn.extra = new HashMap<String, String>();
                        cn.extra.put("app_version",  com.xiaomi.push.AppInfoUtils.getAppVersionName(appContext, appContext.getPackageName()));
                        cn.extra.put("app_version_code", Integer.toString( com.xiaomi.push.AppInfoUtils.getAppVersionCode(appContext, appContext.getPackageName())));
                        cn.extra.put("push_sdk_vn", "3_7_9");
                        cn.extra.put("push_sdk_vc", Integer.toString(30709));
                        DeviceInfoUtils.fillDeviceInfo(appContext, cn.extra);
                        String devId = ClientConfigStore.getInstance(appContext).getRegResource();
                        if (!TextUtils.isEmpty(devId)) {
                            cn.extra.put("deviceid", devId);
                        }
                        PushServiceManager.getInstance(appContext).sendMessageWithReceipt(cn, CommandType.Notification, false, null);
                    }

                    // The flag is set right after the thread starts, so DevIdUpdateTask runs once
                    // until the flag is cleared elsewhere.
                    if (!PreferenceUtils.getBoolean(appContext, "update_devId", false)) {
                        startUpdateDevIdThread();
                        PreferenceUtils.putBoolean(appContext, "update_devId", true);
                    }
                    // Argument order for the chk-vdevid command is the secondary id (only when
                    // non-empty), then device id, model and board, with nulls replaced by "".
                    String devId = DeviceInfoUtils.getDeviceId(appContext);
                    if (!TextUtils.isEmpty(devId)) {
                        CommandMessage cm = new CommandMessage();
                        cm.setRequestId(com.xiaomi.push.service.IdGenerator.nextId());
                        cm.setAppId(appId);
                        cm.setCommand(ReportTarget.COMMAND_CHK_VDEVID.value);
                        List<String> args = new ArrayList<String>();
                        String regSecret = DeviceInfoUtils.getSecondaryId(appContext);
                        if (!TextUtils.isEmpty(regSecret)) {
                            args.add(regSecret);
                        }
                        args.add(devId == null ? "" : devId);
                        args.add(Build.MODEL == null ? "" : Build.MODEL);
                        args.add(Build.BOARD == null ? "" : Build.BOARD);
                        cm.setCommandArgs(args);
                        PushServiceManager.getInstance(appContext).sendMessageWithReceipt(cm, CommandType.Command, false, null);
                    }

                    // Offline messages are pulled only while connected and at most once per 5
                    // minutes; the stamp is saved only after sending.
                    if (isConnected(appContext) && shouldPullNotification(appContext)) {
                        ClientNotification cn = new ClientNotification();
                        cn.setAppId(ClientConfigStore.getInstance(appContext).getAppId());
                        cn.setType(ReportEventType.PullOfflineMessage.value);
                        cn.setId(com.xiaomi.push.service.IdGenerator.nextId());
                        cn.setRequestReceipt(false);
                        PushServiceManager.getInstance(appContext).sendMessageWithFlag(cn, CommandType.Notification, false, null, false);
                        saveLastPullNotification(appContext);
                    }
                } else {
                    // Fresh path: a 6-character random key is created and the old app info
                    // cleared. The env type and new credentials are stored, the pending tinydata
                    // app id is removed, and mipush_extra and notifications are wiped. A
                    // RegistrationRequest is then built from the new values.
                    String regSecret = com.xiaomi.push.StringUtils.randomString(6);
                    ClientConfigStore.getInstance(appContext).clearAppInfo();
                    ClientConfigStore.getInstance(appContext).setEnvType(PushEnvironment.getEnvType());
                    ClientConfigStore.getInstance(appContext).setAppCredentials(appId, appToken, regSecret);
                    TinyDataHelper.Holder.getInstance().remove("com.xiaomi.xmpushsdk.tinydataPending.appId");
                    clearExtraPrefs(appContext);
                    clearPushSession(context);
                    RegistrationRequest request = new RegistrationRequest();
                    request.setRequestId(com.xiaomi.push.service.IdGenerator.nextId());
                    request.setAppId(appId);
                    request.setAppKey(appToken);
                    request.setPackageName(appContext.getPackageName());
                    request.setRandomKey(regSecret);
                    request.setAppVersion(com.xiaomi.push.AppInfoUtils.getAppVersionName(appContext, appContext.getPackageName()));
                    request.setAppVersionCode( com.xiaomi.push.AppInfoUtils.getAppVersionCode(appContext, appContext.getPackageName()));
                    request.setSdkVersion("3_7_9");
                    request.setSdkVersionCode(30709);
                    request.setMessageType(ClientReportType.Init);
                    if (!TextUtils.isEmpty(packageName)) {
                        request.setExtra(packageName);
                    }
                    // Only on non-global ROMs, and only when a cached device id exists, the hashed
                    // id plus the SIM serial fill the request's accept-time field.
                    if (!SystemUtils.isGlobalRom()) {
                        String regasecret = DeviceInfoUtils.getCachedDeviceId(appContext);
                        if (!TextUtils.isEmpty(regasecret)) {
                            request.setAcceptTime(com.xiaomi.push.StringUtils.hash(regasecret) + "," + DeviceInfoUtils.getSimSerial(appContext));
                        }
                    }
                    // A negative SIM index is treated as unknown and leaves the offset unset.
                    int subs = DeviceInfoUtils.getSimIndex();
                    if (subs >= 0) {
                        request.setOffset(subs);
                    }
                    PushServiceManager.getInstance(appContext).sendRegisterRequest(request, sendRequest);
                    appContext.getSharedPreferences("mipush_extra", Context.MODE_PRIVATE | Context.MODE_MULTI_PROCESS).getBoolean("mipush_registed", true);
                }
                // These steps run after both the reuse and the fresh path, but never on the
                // throttled path.
                saveLastRegRequest(appContext);
                scheduleVersionCheck();
                scheduleDataCollection(appContext);
                initSdkComponents(appContext);
                ClientInfoSync.syncInfoIfDue(appContext);
                // For any host package other than the one named here, cached perf data is flushed
                // and the log level is set to 2.
                if (!appContext.getPackageName().equals("com.xiaomi.xmsf")) {
                    if (PerfRecorder.getPendingCache() != null) {
                        PerfRecorder.flushCache(appContext, PerfRecorder.getPendingCache());
                    }
                    Logger.setLogLevel(2);
                }
                // Runs last, so re-issued actions use components that are already initialised.
                resumePendingSyncs(context);
            } else {
                PushServiceManager.getInstance(appContext).flushMessageCache();
                Logger.logInfo("Could not send  register message within 5s repeatly .");
            }
        } catch (Throwable e) {
            Logger.logException(e);
        }
    }

    /**
     * Re-registers with a given report type when the store is initialized. The stored app id and
     * token are read before clearAppInfo() and written back by setAppCredentials with a new
     * 6-character random key. The request never skips the environment check, since it passes
     * false.
     */
    static void sendClientInfoReport(Context context, ClientReportType reportType) {
        if (!ClientConfigStore.getInstance(context).isInitialized()) {
            return;
        }
        String regSecret = com.xiaomi.push.StringUtils.randomString(6);
        String appId = ClientConfigStore.getInstance(context).getAppId();
        String appToken = ClientConfigStore.getInstance(context).getAppToken();
        ClientConfigStore.getInstance(context).clearAppInfo();
        clearPushSession(context);
        ClientConfigStore.getInstance(context).setEnvType(PushEnvironment.getEnvType());
        ClientConfigStore.getInstance(context).setAppCredentials(appId, appToken, regSecret);
        RegistrationRequest request = new RegistrationRequest();
        request.setRequestId(com.xiaomi.push.service.IdGenerator.nextId());
        request.setAppId(appId);
        request.setAppKey(appToken);
        request.setRandomKey(regSecret);
        request.setPackageName(context.getPackageName());
        request.setAppVersion(com.xiaomi.push.AppInfoUtils.getAppVersionName(context, context.getPackageName()));
        request.setMessageType(reportType);
        PushServiceManager.getInstance(context).sendRegisterRequest(request, false);
    }

    /**
     * Needs a non-empty appId; otherwise it logs and returns. Sends a "bar:click" notification
     * without a receipt request through sendMessageChecked, passing the message type and app id
     * along.
     */
    static void reportMessageClicked(Context context, String messageId, com.xiaomi.push.PushMetaInfo receipt, String messageType, String appId) {
        ClientNotification messageClickEvent = new ClientNotification();
        if (TextUtils.isEmpty(appId)) {
            Logger.logError("do not report clicked message");
            return;
        }
        messageClickEvent.setAppId(appId);
        messageClickEvent.setType("bar:click");
        messageClickEvent.setId(messageId);
        messageClickEvent.setRequestReceipt(false);
        PushServiceManager.getInstance(context).sendMessageChecked(messageClickEvent, CommandType.Notification, false, true, receipt, true, messageType, appId);
    }

    /**
     * Falls back to the stored app id when appId is empty; it logs and returns only when the store
     * is also uninitialized.
     */
    static void reportClickedMessage(Context context, String messageId, com.xiaomi.push.PushMetaInfo receipt, String appId) {
        ClientNotification clientNotification = new ClientNotification();
        if (TextUtils.isEmpty(appId)) {
            if (!ClientConfigStore.getInstance(context).isInitialized()) {
                Logger.logError("do not report clicked message");
                return;
            }
            appId = ClientConfigStore.getInstance(context).getAppId();
        }
        clientNotification.setAppId(appId);
        clientNotification.setType("bar:click");
        clientNotification.setId(messageId);
        clientNotification.setRequestReceipt(false);
        PushServiceManager.getInstance(context).sendMessageWithReceipt(clientNotification, CommandType.Notification, false, receipt);
    }

    /**
     * Registers with a new default PushRegisterCallback and no package name or result callback.
     */
    public static void registerApp(Context context, String appId, String appToken) {
        registerAppWithCallback(context, appId, appToken, new PushRegisterCallback());
    }

    /**
     * Validates context, app id and token, then stores the application context in appContext and
     * prepares ServiceUtils. It adds a network receiver only while offline, stores the register
     * callback and posts a RegisterJob. It returns before any registration work is done.
     */
    private static void registerAppInternal(Context context, String appId, String appToken, PushRegisterCallback callback,
                                            String packageName, ResultCallback resultCallback) {
        checkNotNull(context, "context");
        checkNotNull(appId, "appID");
        checkNotNull(appToken, "appToken");
        // Falls back to the given context when getApplicationContext() returns null, so appContext
        // is never left null here.
        appContext = context.getApplicationContext();
        if (appContext == null) {
            appContext = context;
        }
        Context appCtx = appContext;
        ServiceUtils.prepare(appCtx);
        if (!NetworkStatusReceiver.isNetworkConnected()) {
            registerNetworkReceiver(appContext);
        }
        PushChannelConfig.getInstance(appContext).setRegisterCallback(callback);
        com.xiaomi.push.JobScheduler scheduler = com.xiaomi.push.JobScheduler.getInstance(appCtx);
        scheduler.post(new RegisterJob(appId, appToken, packageName, resultCallback));
    }

    /**
     * Passes null for the package name and the result callback, so doRegister sets no request
     * extra and adds no result callback.
     */
    public static void registerAppWithCallback(Context context, String appId, String appToken, PushRegisterCallback callback) {
        registerAppInternal(context, appId, appToken, callback, null, null);
    }
}
