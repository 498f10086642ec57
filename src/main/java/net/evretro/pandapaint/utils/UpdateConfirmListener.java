/*
 * Handles the update dialog's confirm button by asking the owning UpdateDialog to start the
 * download, then dismissing the clicked dialog through the library's safe-dismiss helper.
 */
package net.evretro.pandapaint.utils;

import android.app.Dialog;
import android.content.DialogInterface;

import org.lzh.framework.updatepluginlib.util.SafeDialogHandle;

class UpdateConfirmListener implements DialogInterface.OnClickListener {
  final UpdateDialog dialog;

  UpdateConfirmListener(UpdateDialog updateDialog) {
    dialog = updateDialog;
  }

  @Override
  public void onClick(DialogInterface dialog, int which) {
    this.dialog.sendDownloadRequest();
    SafeDialogHandle.safeDismissDialog((Dialog)dialog);
  }
}
