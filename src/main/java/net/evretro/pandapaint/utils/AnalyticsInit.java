/*
 * Starts the TCAgent SDK with a decoded app key and the channel from AppState, then turns on its
 * reporting of uncaught exceptions.
 */
package net.evretro.pandapaint.utils;

import android.content.Context;

import com.tendcloud.tenddata.TCAgent;

import net.evretro.pandapaint.StringDecoder;
import net.evretro.pandapaint.common.AppState;

public class AnalyticsInit {

    public static void init(Context context) {
        TCAgent.init(context, StringDecoder.decode(""), AppState.getChannel());
        TCAgent.setReportUncaughtExceptions(true);
    }
}
