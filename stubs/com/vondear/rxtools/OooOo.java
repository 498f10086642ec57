// Stands in for RxTools' permission helper (com.vondear.rxtools, not served; the callers use its shortened name):
// collects permissions, asks the user for those not yet granted and returns them.
package com.vondear.rxtools;

import android.app.Activity;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

public class OooOo {

    public static OooO00o_2 OooO00o(Activity activity) {
        return new OooO00o_2(activity);
    }

    public static class OooO00o_2 {
        private final Activity activity;
        private final List<String> permissions = new ArrayList<>();

        OooO00o_2(Activity activity) {
            this.activity = activity;
        }

        public OooO00o_2 OooO00o(String permission) {
            if (permission != null && !permissions.contains(permission)) {
                permissions.add(permission);
            }
            return this;
        }

        /** Asks (with requestCode) for those not granted yet and returns them; empty when all are granted. */
        public List<String> OooO0O0(int requestCode) {
            List<String> missing = new ArrayList<>();
            for (String permission : permissions) {
                if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                    missing.add(permission);
                }
            }
            if (!missing.isEmpty()) {
                ActivityCompat.requestPermissions(activity, missing.toArray(new String[0]), requestCode);
            }
            return missing;
        }
    }
}
