/*
 * Config callback that copies the awake-info upload mode from OcConfigStore into AwakeUploadHelper
 * each time it executes; the id and name given to the constructor only go to the OcCallback base.
 */
package com.xiaomi.mipush.sdk;

import android.content.Context;

import com.xiaomi.push.AwakeUploadHelper;
import com.xiaomi.push.UploadSetting;
import com.xiaomi.push.service.OcConfigStore;

final class AwakeInfoUploadTask extends OcConfigStore.OcCallback {
    final Context context;

    AwakeInfoUploadTask(int id, String name, Context context) {
        super(id, name);
        this.context = context;
    }

    @Override // com.xiaomi.push.service.OcConfigStore.OcCallback
    protected void execute() {
        // Falls back to mode 0 when the store holds no value for the key.
        AwakeUploadHelper.getInstance(this.context).setUploadWay(OcConfigStore.getInstance(this.context).getInt(UploadSetting.AwakeInfoUploadWaySwitch.getValue(), 0));
    }
}
