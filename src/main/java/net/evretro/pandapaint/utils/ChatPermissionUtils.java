/*
 * Decides whether the logged-in user may chat with another user, from the target's profile privacy
 * items, the viewer's identity level and the follow state, and optionally explains a refusal in a
 * dialog.
 */
package net.evretro.pandapaint.utils;

import android.app.Activity;

import androidx.appcompat.app.AlertDialog;

import java.util.ArrayList;

import net.evretro.pandapaint.R;
import net.evretro.pandapaint.common.AppState;
import net.evretro.pandapaint.model.result.user.BaseUser;
import net.evretro.pandapaint.model.result.user.HHUser;

public class ChatPermissionUtils {
    /**
     * Returns true when any of these holds: the viewer's identity level is at least 101, no type-5
     * profile item has value 2, or isFollow is 2 or 3. Otherwise it returns false, and with
     * showTip it first shows an AlertDialog on the activity.
     */
    public static boolean checkCanChat(Activity activity, BaseUser user, boolean showTip) {
        int privateLimit = 0;
        if (user != null && user.getProfile() != null) {
            ArrayList<HHUser.UserPrivateItem> profile = user.getProfile();
            if (profile != null) {
                for (HHUser.UserPrivateItem item : profile) {
                    if (item != null) {
                        if (item.getType() == 5) {
                            // parseInt throws NumberFormatException for a non-numeric value, and
                            // nothing here catches it.
                            int type = Integer.parseInt(item.getVal());
                            if (2 == type) {
                                privateLimit = 1;
                            }
                            // Once set to 1, privateLimit is never reset, so any type-5 item with
                            // value 2 in the list decides the result.
                            continue;
                        }
                        if (item.getType() == 17) {
                            int value = Integer.parseInt(item.getVal());
                        }
                    }
                }
            }
        }

        // Example: level 50, privateLimit 1 and isFollow 2 gives true. With privateLimit 0,
        // evaluation stops before the follow state is read.
        if (AppState.loginUser.getIdentityLevel() >= 101 || privateLimit != 1 || user.getIsFollow() == 2 || user.getIsFollow() == 3) {
            return true;
        } else {
            if (showTip) {
                new AlertDialog.Builder(activity)
                        .setTitle(R.string.hint)
                        .setMessage(R.string.can_not_chat_cause_private)
                        .setCancelable(true)
                        .setPositiveButton(R.string.ok, null)
                        .create().show();
            }
            return false;
        }
    }
}
