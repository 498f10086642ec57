/*
 * Sends the user to LoginActivity when AppState reports no login, and returns true so the caller
 * can stop its own action. The login result comes back to the activity under request code 100.
 */
package net.evretro.pandapaint.fans;

import android.app.Activity;
import android.content.Intent;

import net.evretro.pandapaint.StringDecoder;
import net.evretro.pandapaint.activities.LoginActivity;
import net.evretro.pandapaint.common.AppState;

public class LoginGuard {
    public static boolean redirectToLogin(Activity activity) {
        if (!AppState.loginUser.hasLogin()) {
            activity.startActivityForResult(new Intent(activity, LoginActivity.class), 100);
            return true;
        }
        return false;
    }

    /**
     * Performs the same check, but the login intent also carries a boolean extra set to true.
     */
    public static boolean redirectToLoginWithFlag(Activity activity) {
        if (!AppState.loginUser.hasLogin()) {
            Intent intent = new Intent(activity, LoginActivity.class);
            intent.putExtra(StringDecoder.decode(""), true);
            activity.startActivityForResult(intent, 100);
            return true;
        }
        return false;
    }
}
