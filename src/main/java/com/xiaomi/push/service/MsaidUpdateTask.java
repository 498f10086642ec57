/*
 * Sync task that joins the udid, oaid, vaid and aaid into one string and compares it with the
 * value last saved under MSAID/msaid in the SyncManager settings. When the new string is nonempty
 * and differs, it saves it and sends the server a ClientInfoUpdate ClientNotification whose extras
 * carry the device ids. If the ids are unchanged, nothing is sent.
 */
package com.xiaomi.push.service;

import android.text.TextUtils;

import com.xiaomi.push.ClientNotification;
import com.xiaomi.push.CommandType;
import com.xiaomi.push.DeviceIdManager;
import com.xiaomi.push.ReportEventType;
import com.xiaomi.push.ThriftSerializer;

import java.util.HashMap;

final class MsaidUpdateTask extends SyncManager.SyncTask {
    final XMPushService service;
    final AccountInfo account;

    MsaidUpdateTask(String tag, long time, XMPushService service, AccountInfo account) {
        super(tag, time);
        this.service = service;
        this.account = account;
    }

    @Override
    void runSync(SyncManager syncManager) {
        //obtain current msaid，compare with new udid
        DeviceIdManager deviceIdManager = DeviceIdManager.getInstance(this.service);
        String msaid = syncManager.getSetting("MSAID", "msaid");
        //if new msaid is not empty and changed, send new info
        String newMsaid = deviceIdManager.getUdid() + deviceIdManager.getOaid() + deviceIdManager.getVaid() + deviceIdManager.getAaid();
        if (!TextUtils.isEmpty(newMsaid)) {
            //update msaid setting
            if (!TextUtils.equals(msaid, newMsaid)) {
                // The new value is saved before the notification is built and sent, so the next
                // run compares against it regardless of how this send goes.
                syncManager.putSetting("MSAID", "msaid", newMsaid);
                ClientNotification ping = new ClientNotification();
                ping.setAppId(this.account.appId);
                ping.setReportType(ReportEventType.ClientInfoUpdate.value);
                ping.setMessageId(IdGenerator.nextId());
                // The extras map has to exist here because putDeviceIds fills the map that
                // getExtras returns.
                ping.setExtras(new HashMap<>());
                deviceIdManager.putDeviceIds(ping.getExtras());
                // The envelope names the service's own package and the account's appId, is
                // serialized to Thrift bytes, and is sent under the service's package name.
                byte[] bytes = ThriftSerializer.toBytes(PacketHelper.buildEnvelope(this.service.getPackageName(), this.account.appId,
                        ping, CommandType.Notification));
                this.service.sendMessage(this.service.getPackageName(), bytes, true);
            }
        }
    }
}
