/*
 * Builds the non-cancelable prompt for an update the plugin found, reading the inherited update
 * model. Its buttons hand control to UpdateConfirmListener, IgnoreUpdateListener and
 * CancelUpdateListener.
 */
package net.evretro.pandapaint.utils;

import android.app.Activity;
import android.app.Dialog;

import androidx.appcompat.app.AlertDialog;

import net.evretro.pandapaint.R;
import net.evretro.pandapaint.StringDecoder;

import org.lzh.framework.updatepluginlib.base.CheckNotifier;

class UpdateDialog extends CheckNotifier {
  UpdateDialog(UpdateChecker checker) {
  }

  @Override
  public Dialog create(Activity activity) {
    // The offered version code is stored in preferences under a decoded key before the dialog is
    // built.
    PrefsHelper.setInt(StringDecoder.decode(""), update .getVersionCode());
    String description = update .getUpdateContent().replaceAll(" ", "").replaceAll(StringDecoder.decode(""), "\n");
    String message =
        ResourceHelper.getString(R.string.ver_name) + update .getVersionName() + "\n\n" + description;
    Dialog dialog;
    AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(activity)
                                        .setMessage(message)
                                        .setTitle(ResourceHelper.getString(R.string.update_title))
                                        .setPositiveButton(ResourceHelper.getString(R.string.update_immediately), new UpdateConfirmListener(this));


    // The ignore button needs the update to allow ignoring and not be forced. A forced update also
    // gets no cancel button, which leaves only confirm.
    if (update .isIgnore() && !update .isForced()) {
      dialogBuilder.setNeutralButton(ResourceHelper.getString(R.string.ignore_update),
          new IgnoreUpdateListener(this));
    }
    if (!update .isForced()) {
      dialogBuilder.setNegativeButton(ResourceHelper.getString(R.string.cancel),new CancelUpdateListener(this));
    }
    dialogBuilder.setCancelable(false);
    dialog = dialogBuilder.create();
    return dialog;
  }
}
