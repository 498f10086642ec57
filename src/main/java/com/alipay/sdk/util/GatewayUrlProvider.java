/*
 * Picks the payment gateway URL: a fixed sandbox address when EnvUtils reports sandbox mode,
 * otherwise the GatewayConfig value, whether or not a context is given.
 */
package com.alipay.sdk.util;

import android.content.Context;
import android.text.TextUtils;

import app.config.GatewayConfig;

import com.alipay.sdk.app.EnvUtils;

public final class GatewayUrlProvider {
    public static String getGatewayUrl(Context context) {
        if (EnvUtils.isSandbox()) {
            return "https://mobilegw.alipaydev.com/mgw.htm";
        }
        if (context == null) {
            return GatewayConfig.gatewayUrl;
        }
        String str = GatewayConfig.gatewayUrl;
        return TextUtils.isEmpty(str) ? GatewayConfig.gatewayUrl : str;
    }
}
