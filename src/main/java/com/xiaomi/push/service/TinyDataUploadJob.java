/*
 * Job that uploads collected tiny data items for a package over the push service's long
 * connection. It looks up the package's app id and packs the items into ClientNotification batches
 * with TinyDataHelper.pack, passing 32768. Each notification is tagged with uploadWay, wrapped in
 * a Notification envelope, serialized with Thrift and sent through the uploader's service.
 */
package com.xiaomi.push.service;

import android.text.TextUtils;

import app.log.api.Logger;
import com.xiaomi.push.ClientNotification;
import com.xiaomi.push.CommandType;
import com.xiaomi.push.ThriftSerializer;
import com.xiaomi.push.PushEnvelope;
import com.xiaomi.push.PushMetaInfo;

import java.util.ArrayList;
import java.util.List;

class TinyDataUploadJob extends XMPushService.Job {
    final List dataItems;
    final LongConnUploader uploader;
    final String packageName;
    final String sourcePackage;


    TinyDataUploadJob(LongConnUploader longConnUploader, int i, String str, List list, String str2) {
        super(i);
        this.uploader = longConnUploader;
        this.packageName = str;
        this.dataItems = list;
        this.sourcePackage = str2;
    }

    @Override // com.xiaomi.push.service.XMPushService.Job
    public String getDesc() {
        return "Send tiny data.";
    }

    @Override // com.xiaomi.push.service.XMPushService.Job
    public void process() {
        String appId = this.uploader.getAppId(this.packageName);
        ArrayList<ClientNotification> notifications = TinyDataHelper.pack(this.dataItems, this.packageName, appId, 32768);
        // A null pack result is logged as an error and nothing is sent; an empty list sends
        // nothing and logs nothing.
        if (notifications != null) {
            for (ClientNotification notification : notifications) {
                notification.putExtra("uploadWay", "longXMPushService");
                PushEnvelope envelope = PacketHelper.buildEnvelope(this.packageName, appId, notification, CommandType.Notification);
                // Source tagging happens only when a source package is given and differs from the
                // target; packageName a with sourcePackage b adds ext_traffic_source_pkg=b, while
                // a with a adds nothing.
                if (!TextUtils.isEmpty(this.sourcePackage) && !TextUtils.equals(this.packageName, this.sourcePackage)) {
                    // Meta info is created on demand with id "-1" so the extra has a place to go.
                    if (envelope.getMetaInfo() == null) {
                        PushMetaInfo metaInfo = new PushMetaInfo();
                        metaInfo.setId("-1");
                        envelope.setMetaInfo(metaInfo);
                    }
                    envelope.getMetaInfo().putExtra("ext_traffic_source_pkg", this.sourcePackage);
                }
                byte[] bytes = ThriftSerializer.serialize(envelope);
                LongConnUploader longConnUploader = this.uploader;
                // Each notification goes out as its own message under packageName.
                longConnUploader.service.sendMessage(this.packageName, bytes, true);
            }
            return;
        }
        Logger.logError("TinyData LongConnUploader.upload Get a null XmPushActionNotification list when TinyDataHelper.pack() in XMPushService.");
    }
}
