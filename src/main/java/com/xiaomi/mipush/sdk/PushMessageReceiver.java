/*
 * Base receiver the app subclasses; onReceive routes each intent to one of five hooks that do
 * nothing by default, so a subclass overrides only the ones it needs. Each message reaches exactly
 * one hook. Every command result reaches onCommandResult, and a registration result then also
 * reaches onReceiveRegisterResult.
 */
package com.xiaomi.mipush.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * The app's receiver of push messages and command results. Intents carry "message_type" 1 with a
 * MiPushMessage under "key_message", or 3 with a MiPushCommandMessage under "key_command".
 */
public abstract class PushMessageReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // A missing type reads as 0. Only 1 and 3 are handled, and any other value is ignored.
        int type = intent.getIntExtra("message_type", 0);
        if (type == 1) {
            MiPushMessage message = (MiPushMessage) intent.getSerializableExtra("key_message");
            if (message == null) {
                return;
            }
            // Pass-through is checked first, so such a message goes to its hook whatever arrived
            // says. For the rest, true means arrived and false means clicked.
            if (message.getPassThrough() == 1) {
                onReceivePassThroughMessage(context, message);
            } else if (message.isArrived()) {
                onNotificationMessageArrived(context, message);
            } else {
                onNotificationMessageClicked(context, message);
            }
        } else if (type == 3) {
            MiPushCommandMessage command = (MiPushCommandMessage) intent.getSerializableExtra("key_command");
            if (command == null) {
                return;
            }
            onCommandResult(context, command);
            // Runs after onCommandResult, so a register result fires both hooks in that order.
            if (com.xiaomi.push.ReportTarget.COMMAND_REGISTER.value.equals(command.getCommand())) {
                onReceiveRegisterResult(context, command);
            }
        }
    }

    public void onReceivePassThroughMessage(Context context, MiPushMessage message) {
    }

    public void onNotificationMessageClicked(Context context, MiPushMessage message) {
    }

    public void onNotificationMessageArrived(Context context, MiPushMessage message) {
    }

    public void onCommandResult(Context context, MiPushCommandMessage message) {
    }

    public void onReceiveRegisterResult(Context context, MiPushCommandMessage message) {
    }
}
