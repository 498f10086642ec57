/*
 * Handler for messages sent to the service. Code 17 carries an Intent that is passed to onStart.
 * Code 18 is answered through the sender's replyTo messenger with a message holding the service
 * region under xmsf_region. Any other code is ignored.
 */
package com.xiaomi.push.service;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

class XmsfMessageHandler extends Handler {
    final XMPushService service;

    XmsfMessageHandler(XMPushService xMPushService) {
        this.service = xMPushService;
    }

    @Override // android.os.Handler
    public void handleMessage(android.os.Message message) {
        super.handleMessage(message);
        if (message == null) {
            return;
        }
        try {
            switch (message.what) {
                case 17:
                    // A message 17 without an obj is dropped, and onStart is not called.
                    if (message.obj != null) {
                        Intent intent = (Intent) message.obj;
                        this.service.onStart(intent, 1);
                    }
                    return;
                case 18:
                    android.os.Message obtain = android.os.Message.obtain(null, 0);
                    // obtain sets what to 0, so it is overwritten with 18 to mirror the request
                    // code in the reply.
                    obtain.what = 18;
                    Bundle bundle = new Bundle();
                    bundle.putString("xmsf_region", this.service.region);
                    obtain.setData(bundle);
                    // A null replyTo or a failed send throws inside the try, and the Throwable
                    // catch discards it, so the caller gets no reply and no error.
                    message.replyTo.send(obtain);
                    return;
                default:
                    return;
            }
        } catch (Throwable unused) {
        }
    }
}
