/*
 * Builds a TIMSdkConfig with console log printing turned off, passes it with the context to the
 * TIMManager singleton, and then writes a debug log entry. init is the public entry and only
 * delegates to setupSdk.
 */
package net.evretro.pandapaint.im.sdk.setup;

import android.content.Context;
import android.util.Log;

import com.tencent.imsdk.TIMManager;
import com.tencent.imsdk.TIMSdkConfig;

import net.evretro.pandapaint.StringDecoder;

public class SdkInitializer {

    private static final String logTag = "";

    private static void setupSdk(Context context) {
        // IM SDK 应用 ID
        TIMSdkConfig config = new TIMSdkConfig(0);
        config.enableLogPrint(false)
                .setLogLevel(0);
        TIMManager.getInstance().init(context, config);

        Log.d(logTag, StringDecoder.decode(""));
    }
    public static void init(Context context) {
        setupSdk(context);
    }
}
