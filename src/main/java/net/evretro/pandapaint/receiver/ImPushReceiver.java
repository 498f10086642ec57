/*
 * Forwards the push-received broadcast to PushManager, which dispatches the local push; broadcasts
 * with any other action are ignored.
 */
package net.evretro.pandapaint.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import net.evretro.pandapaint.StringDecoder;
import net.evretro.pandapaint.database.PushManager;

public class ImPushReceiver extends BroadcastReceiver {

    public static final String ACTION_PUSH_RECEIVED = StringDecoder.decode("");

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (ACTION_PUSH_RECEIVED.equals(action)) {
            PushManager.getInstance().dispatchLocalPush();
        }
    }
}
