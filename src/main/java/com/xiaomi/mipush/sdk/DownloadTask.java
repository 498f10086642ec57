package com.xiaomi.mipush.sdk;

/**
 * Data-collection pass: re-syncs the local alias, topic and account lists with the service.
 */
class DownloadTask implements Runnable {
    @Override
    public void run() {
        if (PushClient.appContext != null) {
            ClientInfoSync.postSyncTask(PushClient.appContext, false);
        }
    }
}
