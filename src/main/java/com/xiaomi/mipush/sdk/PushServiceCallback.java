/*
 * Adapter that lets the lower push layer reach this SDK through MessageUploader. Uploads are
 * forwarded unchanged to PushServiceManager.sendMessageAuto, and the registration id is read from
 * ClientConfigStore on each call.
 */
package com.xiaomi.mipush.sdk;

import android.content.Context;

import com.xiaomi.push.CommandType;
import com.xiaomi.push.ClientNotification;
import com.xiaomi.push.MessageUploader;
import com.xiaomi.push.PushMetaInfo;

public class PushServiceCallback implements MessageUploader {
    private Context context;

    public PushServiceCallback(Context context) {
        this.context = context;
    }

    @Override // com.xiaomi.push.MessageUploader
    public void uploadMessage(ClientNotification clientNotification, CommandType commandType, PushMetaInfo metaInfo) {
        PushServiceManager.getInstance(this.context).sendMessageAuto(clientNotification, commandType, metaInfo);
    }

    @Override // com.xiaomi.push.MessageUploader
    public String getRegistrationId() {
        return ClientConfigStore.getInstance(this.context).getRegId();
    }
}
