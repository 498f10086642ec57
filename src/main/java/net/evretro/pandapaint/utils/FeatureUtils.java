/*
 * Asks the PackageManager whether the device declares the system feature named by the decoded
 * string.
 */
package net.evretro.pandapaint.utils;

import android.content.Context;
import android.content.pm.PackageManager;

import net.evretro.pandapaint.StringDecoder;

public class FeatureUtils {

    public static boolean isFeatureSupported(Context context){
        PackageManager packageManager = context.getPackageManager();
        return packageManager.hasSystemFeature(StringDecoder.decode(""));
    }
}
