/*
 * Builds one SyncInfo client notification from the stored app id and reg id, the app version, the
 * accept time and hashes of the alias, topic and account lists, then sends it through
 * PushServiceManager. The immediate flag given at construction is passed straight to
 * sendMessageWithFlag.
 */
package com.xiaomi.mipush.sdk;

import android.content.Context;

import com.xiaomi.push.AppInfoUtils;
import com.xiaomi.push.ClientNotification;
import com.xiaomi.push.CommandType;
import com.xiaomi.push.JobScheduler;
import com.xiaomi.push.ReportEventType;

import java.util.HashMap;

/**
 * Tells the push service which aliases, topics and accounts this app holds, as short hashes, so
 * that it can answer with the lists when they differ.
 */
class SyncInfoJob extends JobScheduler.Job {
    private final Context context;
    private final boolean immediate;

    SyncInfoJob(Context context, boolean immediate) {
        this.context = context;
        this.immediate = immediate;
    }

    @Override
    public String getJobKey() {
        // Every instance returns this same key.
        return "syncinfo";
    }

    @Override
    public void run() {
        ClientConfigStore store = ClientConfigStore.getInstance(context);
        // Takes a fresh id from IdGenerator, with requireAck set to false.
        ClientNotification sync = new ClientNotification(com.xiaomi.push.service.IdGenerator.nextId(), false);
        sync.setAppId(store.getAppId());
        sync.setType(ReportEventType.SyncInfo.value);
        sync.setPackageName(context.getPackageName());
        sync.extra = new HashMap<>();
        sync.extra.put("app_version", AppInfoUtils.getAppVersionName(context, context.getPackageName()));
        sync.extra.put("reg_id", store.getRegId());
        // Commas in the stored accept time become dashes, so "a,b" is sent as "a-b".
        sync.extra.put("accept_time", PushClient.getAcceptTime(context).replace(",", "-"));
        sync.extra.put("aliases_md5", ClientInfoSync.hashListPrefix(PushClient.getAliasList(context)));
        sync.extra.put("topics_md5", ClientInfoSync.hashListPrefix(PushClient.getTopicList(context)));
        sync.extra.put("accounts_md5", ClientInfoSync.hashListPrefix(PushClient.getAccountList(context)));
        // Sent as a Notification command; immediate is forwarded unchanged from the constructor.
        PushServiceManager.getInstance(context).sendMessageWithFlag(sync, CommandType.Notification, false, null, immediate);
    }
}
