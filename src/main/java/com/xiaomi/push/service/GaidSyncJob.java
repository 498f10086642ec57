/*
 * Sync task that reports a changed GAID to the push server. It compares the device's current GAID
 * with the value the SyncManager last stored under GAID/gaid. Only when a non-empty GAID differs
 * does it store the new value and send a ClientInfoUpdate notification for the account's app id.
 * The notification is wrapped as a Notification envelope, serialized with Thrift and sent under
 * the service's own package name.
 */
package com.xiaomi.push.service;

import android.text.TextUtils;

import app.log.api.Logger;
import com.xiaomi.push.ClientNotification;
import com.xiaomi.push.CommandType;
import com.xiaomi.push.DeviceInfoUtils;
import com.xiaomi.push.ThriftSerializer;
import com.xiaomi.push.ReportEventType;

import java.util.HashMap;

final class GaidSyncJob extends SyncManager.SyncTask {
    final XMPushService service;
    final AccountInfo pushAccount;

    GaidSyncJob(String str, long j, XMPushService xMPushService, AccountInfo pushAccount) {
        super(str, j);
        this.service = xMPushService;
        this.pushAccount = pushAccount;
    }

    @Override // com.xiaomi.push.service.SyncManager.SyncTask
    void runSync(SyncManager syncManager) {
        String setting = syncManager.getSetting("GAID", "gaid");
        String gaid = DeviceInfoUtils.getGaid(this.service);
        Logger.logDebug("gaid :" + gaid);
        // An empty GAID is never reported, and an unchanged one sends nothing. The setting is
        // written before the send, so the next run treats this value as already reported even if
        // the send does not get through.
        if (!TextUtils.isEmpty(gaid) && !TextUtils.equals(setting, gaid)) {
            syncManager.putSetting("GAID", "gaid", gaid);
            ClientNotification clientNotification = new ClientNotification();
            clientNotification.setAppId(this.pushAccount.appId);
            clientNotification.setType(ReportEventType.ClientInfoUpdate.value);
            clientNotification.setId(IdGenerator.nextId());
            // The extra map is created here because the notification starts without one, and the
            // gaid entry is put into it on the next line.
            clientNotification.setExtra(new HashMap());
            clientNotification.getExtra().put("gaid", gaid);
            byte[] bytes = ThriftSerializer.serialize(PacketHelper.buildEnvelope(this.service.getPackageName(), this.pushAccount.appId, clientNotification, CommandType.Notification));
            XMPushService xMPushService = this.service;
            xMPushService.sendMessage(xMPushService.getPackageName(), bytes, true);
        }
    }
}
