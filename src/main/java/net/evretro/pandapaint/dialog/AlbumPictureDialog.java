/*
 * Shows a small dialog whose gallery row forwards taps to a listener supplied by the caller. Each
 * show() inflates a fresh layout and builds a new undimmed AlertDialog, replacing the previous
 * reference. dismiss() and the dismiss listener act on whichever dialog show() built last.
 */
package net.evretro.pandapaint.dialog;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;

import net.evretro.pandapaint.R;

public class AlbumPictureDialog {
    private AlertDialog dialog;
    private Activity activity;


    public AlbumPictureDialog(@NonNull Activity activity) {
        this.activity = activity;
    }

    public void dismiss() {
        if (dialog != null){
            dialog.dismiss();
        }
    }

    /**
     * Call this only after show(), because the dialog field is assigned there.
     */
    public void setOnDismissListener(DialogInterface.OnDismissListener listener){
        dialog.setOnDismissListener(listener);
    }

    public void show(View.OnClickListener listener) {
        View view = LayoutInflater.from(activity).inflate(R.layout.dialog_album_picture, null);
        LinearLayout llGallery = view.findViewById(R.id.rLinearLayout);

        llGallery.setOnClickListener(listener);

        dialog = new AlertDialog.Builder(activity, R.style.DialogThemeRoundCorner).setView(view).create();

        Window window = dialog.getWindow();
        if (window != null) {
            // A dim amount of zero leaves the screen behind the dialog undarkened.
            window.setDimAmount(0);
        }

        dialog.show();
    }
}
