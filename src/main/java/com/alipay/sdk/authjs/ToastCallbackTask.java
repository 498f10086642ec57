/*
 * TimerTask that, when it fires, answers a JS message by dispatching a callback response whose
 * data holds toastCallBack set to "true".
 */
package com.alipay.sdk.authjs;

import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

final class ToastCallbackTask extends TimerTask {
    final /* synthetic */ JsBridge host;
    final /* synthetic */ JsResponse message;

    ToastCallbackTask(JsBridge jsBridge, JsResponse jsResponse) {
        this.host = jsBridge;
        this.message = jsResponse;
    }

    public final void run() {
        JSONObject jSONObject = new JSONObject();
        try {
            jSONObject.put("toastCallBack", "true");
        } catch (JSONException unused) {
        }
        JsResponse jsResponse = new JsResponse("callback");
        // Copying the original message id lets the receiver match this callback to its request.
        jsResponse.id = this.message.id;
        jsResponse.data = jSONObject;
        this.host.dispatcher.dispatch(jsResponse);
    }
}
