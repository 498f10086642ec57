/*
 * Callback contract for handling a push command, or an intent addressed to a given package name.
 */
package com.xiaomi.push;

import android.content.Context;
import android.content.Intent;

public interface MessageHandler {


    public void handleCommand(Context context, PushCommand command);

    public void handleIntent(Context context, Intent intent, String packageName);
}
