/*
 * Scheduled job that reports the locally held misc and plugin config versions to the push service.
 * run packs both versions into a ConfigVersionInfo and serializes it with Thrift as the payload of
 * a DailyCheckClientConfig notification. It then hands the notification to PushServiceManager for
 * sending.
 */
package com.xiaomi.mipush.sdk;

import android.content.Context;

import com.xiaomi.push.CommandType;
import com.xiaomi.push.ClientNotification;
import com.xiaomi.push.ConfigType;
import com.xiaomi.push.ConfigVersionInfo;
import com.xiaomi.push.JobScheduler;
import com.xiaomi.push.ReportEventType;
import com.xiaomi.push.ThriftSerializer;
import com.xiaomi.push.service.ConfigSyncHelper;
import com.xiaomi.push.service.OcConfigStore;

public class ClientConfigCheckTask extends JobScheduler.Job {
    private Context context;

    public ClientConfigCheckTask(Context context) {
        this.context = context;
    }

    @Override // com.xiaomi.push.JobScheduler.Job
    public String getJobKey() {
        // Constant key under which JobScheduler tracks this job.
        return "2";
    }

    @Override // java.lang.Runnable
    public void run() {
        OcConfigStore ocConfigStore = OcConfigStore.getInstance(this.context);
        ConfigVersionInfo versionInfo = new ConfigVersionInfo();
        versionInfo.setMiscConfigVersion(ConfigSyncHelper.getVersion(ocConfigStore, ConfigType.MISC_CONFIG));
        versionInfo.setPluginConfigVersion(ConfigSyncHelper.getVersion(ocConfigStore, ConfigType.PLUGIN_CONFIG));
        ClientNotification clientNotification = new ClientNotification("-1", false);
        clientNotification.setType(ReportEventType.DailyCheckClientConfig.value);
        clientNotification.setPayload(ThriftSerializer.toBytes(versionInfo));
        // No PushMetaInfo goes with this report, so the third argument is null.
        PushServiceManager.getInstance(this.context).sendMessageAuto(clientNotification, CommandType.Notification, null);
    }
}
