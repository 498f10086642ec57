/*
 * A callback pair for handing on message content, either right away or deferred, together with its
 * message id.
 */
package com.xiaomi.push;

import android.content.Context;

public interface PushDelegate {
    void dispatchNow(Context context, String content, String messageId);

    void dispatchLater(Context context, String content, String messageId);
}
