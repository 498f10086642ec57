// Stands in for the Alipay mobile RPC client's call settings (com.alipay.android.phone.mrpc.core, part of the Alipay
// SDK AAR that this build drops): the gateway URL that calls go to.
package com.alipay.android.phone.mrpc.core;

public final class aa {
    private String url;

    public final String a() {
        return url;
    }

    public final void a(String url) {
        this.url = url;
    }
}
