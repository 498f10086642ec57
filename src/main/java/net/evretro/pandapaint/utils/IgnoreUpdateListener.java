/*
 * Handles the ignore button by saving the offered update's version code through UpdatePreference,
 * whose ignored versions UpdateChecker's check reads. Any exception from saving is swallowed, so
 * the dialog is still dismissed.
 */
package net.evretro.pandapaint.utils;

import android.app.Dialog;
import android.content.DialogInterface;

import org.lzh.framework.updatepluginlib.util.SafeDialogHandle;
import org.lzh.framework.updatepluginlib.util.UpdatePreference;

class IgnoreUpdateListener implements DialogInterface.OnClickListener {
  final UpdateDialog dialog;

  IgnoreUpdateListener(UpdateDialog updateDialog) {
    dialog = updateDialog;
  }

  @Override
  public void onClick(DialogInterface dialog, int which) {
    try {
      UpdatePreference.saveIgnoreVersion(this.dialog.update.getVersionCode());
    } catch (Exception e) {

    }
    SafeDialogHandle.safeDismissDialog((Dialog)dialog);
  }
}
