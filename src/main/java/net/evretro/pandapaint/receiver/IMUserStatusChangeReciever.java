/*
 * Turns the user-status-change broadcast into a launch of IMUserStatusActivity, passing the status
 * on under the same extra key.
 */
package net.evretro.pandapaint.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import net.evretro.pandapaint.StringDecoder;
import net.evretro.pandapaint.im.ui.IMUserStatusActivity;

public class IMUserStatusChangeReciever extends BroadcastReceiver {

    public static final String ACTION_USER_STATUS_CHANGE = StringDecoder.decode("");

    public static final String EXTRA_STATUS = StringDecoder.decode("");

    @Override
    public void onReceive(Context context, Intent intent) {
        if (ACTION_USER_STATUS_CHANGE.equals(intent.getAction())) {
            // A broadcast without the status extra is treated as status 1.
            final int status = intent.getIntExtra(EXTRA_STATUS, 1);
            Intent newIntent = new Intent(context, IMUserStatusActivity.class);
            // NEW_TASK is needed because the receiver's context is not necessarily an activity.
            newIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            newIntent.putExtra(EXTRA_STATUS, status);
            context.startActivity(newIntent);
        }
    }

}
