/*
 * A process-wide singleton that hands each message to a delegate, either at once or deferred;
 * while no delegate is set, it does nothing.
 */
package com.xiaomi.push;

import android.content.Context;

public class PushDispatcher {
    private static volatile PushDispatcher instance;
    private Context context;
    private PushDelegate delegate;

    private PushDispatcher(Context mContext) {
        this.context = mContext;
    }

    /**
     * Only the context from the first call is kept; later contexts are ignored.
     */
    public static PushDispatcher getInstance(Context context) {
        if (instance == null) {
            synchronized (PushDispatcher.class) {
                if (instance == null) {
                    instance = new PushDispatcher(context);
                }
            }
        }
        return instance;
    }

    public void dispatch(String messageId, String messageContent, Boolean isNow) {
        if (delegate == null) {
            return;
        }

        // A null isNow throws NullPointerException when it is unboxed.
        if (isNow) {
            delegate.dispatchNow(context, messageContent, messageId);
        } else {
            delegate.dispatchLater(context, messageContent, messageId);
        }
    }
}
