/*
 * Helpers that turn push-service data into the objects apps receive, and that deliver command
 * results in-process. createMessage flattens a SendMessageRequest and its optional PushMetaInfo
 * into a MiPushMessage. createCommandMessage fills a MiPushCommandMessage, which
 * sendCommandBroadcast feeds straight to PushServiceReceiver. getSdkVersion caches in a static
 * field whether the app declares that receiver.
 */
package com.xiaomi.mipush.sdk;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.text.TextUtils;

import com.xiaomi.push.PushMetaInfo;
import com.xiaomi.push.SendMessageRequest;

import java.util.List;

public class PushMessageBuilder {
    /**
     * 0 means not yet computed; getSdkVersion sets it to 1 or 2 once and reuses it for the rest of
     * the process.
     */
    private static int sdkVersion;

    public static MiPushCommandMessage createCommandMessage(String command, List<String> arguments, long resultCode, String reason, String category) {
        MiPushCommandMessage miPushCommandMessage = new MiPushCommandMessage();
        miPushCommandMessage.setCommand(command);
        miPushCommandMessage.setCommandArguments(arguments);
        miPushCommandMessage.setResultCode(resultCode);
        miPushCommandMessage.setReason(reason);
        miPushCommandMessage.setCategory(category);
        return miPushCommandMessage;
    }

    public static MiPushMessage createMessage(SendMessageRequest sendMessageRequest, PushMetaInfo metaInfo, boolean arrived) {
        MiPushMessage miPushMessage = new MiPushMessage();
        miPushMessage.setMessageId(sendMessageRequest.getId());
        // Target fields are checked in fixed priority: alias gives type 1, then topic 2, then user
        // account 3, and none of them gives 0. A request with both alias and topic is typed 1, and
        // its topic is not copied here.
        if (!TextUtils.isEmpty(sendMessageRequest.getAlias())) {
            miPushMessage.setMessageType(1);
            miPushMessage.setAlias(sendMessageRequest.getAlias());
        } else if (!TextUtils.isEmpty(sendMessageRequest.getTopic())) {
            miPushMessage.setMessageType(2);
            miPushMessage.setTopic(sendMessageRequest.getTopic());
        } else if (!TextUtils.isEmpty(sendMessageRequest.getUserAccount())) {
            miPushMessage.setMessageType(3);
            miPushMessage.setUserAccount(sendMessageRequest.getUserAccount());
        } else {
            miPushMessage.setMessageType(0);
        }
        miPushMessage.setCategory(sendMessageRequest.getCategory());
        if (sendMessageRequest.getMessage() != null) {
            miPushMessage.setContent(sendMessageRequest.getMessage().getContent());
        }
        if (metaInfo != null) {
            // Request values win for id and topic, and meta info fills them only when empty: a
            // request with an empty id and meta id "abc" yields id "abc".
            if (TextUtils.isEmpty(miPushMessage.getMessageId())) {
                miPushMessage.setMessageId(metaInfo.getId());
            }
            if (TextUtils.isEmpty(miPushMessage.getTopic())) {
                miPushMessage.setTopic(metaInfo.getTopic());
            }
            // These fields come only from meta info, so they stay unset when metaInfo is null.
            miPushMessage.setDescription(metaInfo.getDescription());
            miPushMessage.setTitle(metaInfo.getTitle());
            miPushMessage.setPassThrough(metaInfo.getPassThrough());
            miPushMessage.setNotifyType(metaInfo.getNotifyType());
            miPushMessage.setNotifyId(metaInfo.getNotifyId());
            miPushMessage.setExtra(metaInfo.getExtra());
        }
        miPushMessage.setArrived(arrived);
        return miPushMessage;
    }

    public static int getSdkVersion(Context context) {
        if (sdkVersion == 0) {
            // 1 when the app's PushServiceReceiver answers the receive-message action, otherwise
            // 2.
            setSdkVersion(hasPushReceiver(context) ? 1 : 2);
        }
        return sdkVersion;
    }

    private static boolean hasReceiver(Context context, Intent intent) {
        PackageManager packageManager = context.getPackageManager();
        try {
            List<ResolveInfo> queryBroadcastReceivers = packageManager.queryBroadcastReceivers(intent, PackageManager.GET_RESOLVED_FILTER);
            if (queryBroadcastReceivers != null) {
                if (!queryBroadcastReceivers.isEmpty()) {
                    return true;
                }
            }
            // A null or empty result means no receiver matches.
            return false;
        } catch (Exception e) {
            // Assume the receiver exists when the lookup fails
            return true;
        }
    }

    public static void sendCommandBroadcast(Context context, MiPushCommandMessage miPushCommandMessage) {
        // No system broadcast is sent: a new PushServiceReceiver gets the intent directly and
        // handles it synchronously on the caller's thread. message_type 3 marks that the
        // key_command extra carries the command.
        Intent intent = new Intent("com.xiaomi.mipush.RECEIVE_MESSAGE");
        intent.setPackage(context.getPackageName());
        intent.putExtra("message_type", 3);
        intent.putExtra("key_command", miPushCommandMessage);
        new PushServiceReceiver().onReceive(context, intent);
    }

    public static boolean hasPushReceiver(Context context) {
        Intent intent = new Intent("com.xiaomi.mipush.RECEIVE_MESSAGE");
        // Targets the receiver component explicitly inside the app's own package, so only a
        // declaration of that exact class counts.
        intent.setClassName(context.getPackageName(), "com.xiaomi.mipush.sdk.PushServiceReceiver");
        return hasReceiver(context, intent);
    }

    private static void setSdkVersion(int version) {
        sdkVersion = version;
    }
}
