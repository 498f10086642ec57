/*
 * Shows a two-button confirmation dialog whose message is picked by an integer action type, and
 * passes the user's choice back through ConfirmCallback; the dialog dismisses itself after either
 * button is pressed.
 */
package net.evretro.pandapaint.fans;

import android.content.Context;
import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

import net.evretro.pandapaint.StringDecoder;

public class ConfirmDialog {

    public interface ConfirmCallback {
        void onConfirm();
        void onCancel();
    }

    /**
     * Action types 1, 2 and 3 each select their own message; any other value leaves the message
     * empty, so the dialog still appears with only its title and buttons. A null callback is
     * accepted, in which case both buttons just close the dialog.
     */
    public static void show(Context context, int actionType, ConfirmCallback callback) {
        String message = "";
        if (actionType == 1) {
            message = StringDecoder.decode("");
        } else if (actionType == 2) {
            message = StringDecoder.decode("");
        } else if (actionType == 3) {
            message = StringDecoder.decode("");
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(StringDecoder.decode(""));
        builder.setMessage(message);
        builder.setPositiveButton(StringDecoder.decode(""), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (callback != null) callback.onConfirm();
                dialog.dismiss();
            }
        });
        builder.setNegativeButton(StringDecoder.decode(""), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (callback != null) callback.onCancel();
                dialog.dismiss();
            }
        });
        builder.show();
    }
}
