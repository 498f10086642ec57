/*
 * Holds the arguments of one registration so it can run later on another thread; run passes them
 * to PushClient.doRegister along with the shared PushClient.appContext.
 */
package com.xiaomi.mipush.sdk;

/**
 * Runs the registration on the SDK's job thread.
 */
class RegisterJob implements Runnable {
    private final String appId;
    private final String appToken;
    private final String packageName;
    private final PushClient.ResultCallback resultCallback;

    RegisterJob(String appId, String appToken, String packageName, PushClient.ResultCallback resultCallback) {
        this.appId = appId;
        this.appToken = appToken;
        this.packageName = packageName;
        this.resultCallback = resultCallback;
    }

    @Override
    public void run() {
        // PushClient.appContext is read when the job runs, not when it is built.
        PushClient.doRegister(PushClient.appContext, appId, appToken, null, packageName, resultCallback);
    }
}
