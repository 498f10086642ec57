package com.alipay.sdk.authjs;

import org.json.JSONObject;

/**
 * One message between the page and the bridge: its kind, the id of the call it answers, and its
 * data.
 */
final class JsResponse {
    final String type;
    String id;
    JSONObject data;

    JsResponse(String type) {
        this.type = type;
    }
}
