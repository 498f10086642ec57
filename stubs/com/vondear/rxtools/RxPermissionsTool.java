// Stands in for RxTools' RxPermissionsTool (com.vondear.rxtools, not served): collects permissions, asks the user for
// those not yet granted and returns them.
package com.vondear.rxtools;

import android.app.Activity;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

public class RxPermissionsTool {

    public static Builder with(Activity activity) {
        return new Builder(activity);
    }

    public static class Builder {
        private final Activity activity;
        private final List<String> permissions = new ArrayList<>();

        Builder(Activity activity) {
            this.activity = activity;
        }

        public Builder addPermission(String permission) {
            if (permission != null && !permissions.contains(permission)) {
                permissions.add(permission);
            }
            return this;
        }

        /** Asks (with requestCode) for those not granted yet and returns them; empty when all are granted. */
        public List<String> initPermission(int requestCode) {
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
