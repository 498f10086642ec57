/*
 * Handles the update dialog's cancel button by telling the owning UpdateDialog the user cancelled,
 * then dismissing the clicked dialog through the library's safe-dismiss helper.
 */
package net.evretro.pandapaint.utils;

import android.app.Dialog;
import android.content.DialogInterface;

import org.lzh.framework.updatepluginlib.util.SafeDialogHandle;

class CancelUpdateListener implements DialogInterface.OnClickListener {
  final UpdateDialog dialog;

  CancelUpdateListener(UpdateDialog updateDialog) {
    dialog = updateDialog;
  }

  @Override
  public void onClick(DialogInterface dialog, int which) {
    this.dialog.sendUserCancel();
    SafeDialogHandle.safeDismissDialog((Dialog)dialog);
  }
}
