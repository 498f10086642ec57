/*
 * Checks fixed groups of runtime permissions through EasyPermissions and reports the result to a
 * callback, and separately checks and requests a single permission through ActivityCompat.
 * minSdkByPermission is filled once by the static block and maps permission names to the lowest
 * API level at which they apply. Names absent from the map count as supported. checkPermissions
 * only inspects the current state and never shows a system prompt, so the callback decides what to
 * do on denial.
 */
package net.evretro.pandapaint.utils;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.util.Log;

import androidx.collection.SimpleArrayMap;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import net.evretro.pandapaint.StringDecoder;

import pub.devrel.easypermissions.EasyPermissions;

public class PermissionUtils {
    /**
     * The initial capacity of 8 matches the eight puts in the static block.
     */
    private static final SimpleArrayMap<String, Integer> minSdkByPermission = new SimpleArrayMap<>(8);
    public static final String[] permissionGroup1 = new String[]{StringDecoder.decode(""),
            StringDecoder.decode("")};
    public static final String[] permissionGroup2 = new String[]{StringDecoder.decode("")};
    public static final String[] permissionGroup3 = new String[]{StringDecoder.decode("")};


    public static void requestPermissionGroup1(Context context, PermissionCallback permissionCallback) {
        checkPermissions(context, permissionCallback, permissionGroup1);
    }

    public static void requestPermissionGroup2(Context context, PermissionCallback permissionCallback) {
        checkPermissions(context, permissionCallback, permissionGroup2);
    }

    /**
     * onGranted runs only when every permission in the group is held. Otherwise onDenied receives
     * the whole group, not just the missing entries. With a null callback the check has no effect.
     */
    public static void checkPermissions(Context context, PermissionCallback permissionCallback, String[] group) {
        if (EasyPermissions.hasPermissions(context, group)) {
            if (permissionCallback != null) {
                permissionCallback.onGranted();
            }
        } else {
            if (permissionCallback != null) {
                permissionCallback.onDenied(group);
            }
        }
    }

    public interface PermissionCallback {


        void onDenied(String[] permissions);

        void onGranted();

    }


    /**
     * Example: an entry of 23 on API 21 gives false. A name with no entry gives true.
     */
    private static boolean isPermissionSupported(String permissioncode) {
        Integer minSdk = minSdkByPermission.get(permissioncode);
        return null == minSdk || minSdk <= Build.VERSION.SDK_INT;
    }

    /**
     * Returns true only when the permission is already granted (0 is
     * PackageManager.PERMISSION_GRANTED). When the permission is unsupported, it logs and returns
     * false without prompting. Otherwise it starts a request with code 11000, whose result arrives
     * in the activity's onRequestPermissionsResult, so the caller must act again after that.
     */
    public static boolean requestCameraPermission(Activity activity) {
        int permissionState = ContextCompat.checkSelfPermission(activity, StringDecoder.decode(""));
        if (!isPermissionSupported(StringDecoder.decode(""))) {
            Log.e(StringDecoder.decode(""), StringDecoder.decode(""));
            return false;
        } else if (permissionState != 0) {
            ActivityCompat.requestPermissions(activity, new String[]{StringDecoder.decode("")}, (int) 11000);
            return false;
        } else {
            return true;
        }
    }

    static {
        // Runs once at class load, before any method can read the map.
        minSdkByPermission.put(StringDecoder.decode(""), 14);
        minSdkByPermission.put(StringDecoder.decode(""), 20);
        minSdkByPermission.put(StringDecoder.decode(""), 16);
        minSdkByPermission.put(StringDecoder.decode(""), 16);
        minSdkByPermission.put(StringDecoder.decode(""), 9);
        minSdkByPermission.put(StringDecoder.decode(""), 16);
        minSdkByPermission.put(StringDecoder.decode(""), 23);
        minSdkByPermission.put(StringDecoder.decode(""), 23);
    }
}
