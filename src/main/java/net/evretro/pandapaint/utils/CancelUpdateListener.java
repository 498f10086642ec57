package net.evretro.pandapaint.utils;

import android.app.Dialog;
import android.content.DialogInterface;

import org.lzh.framework.updatepluginlib.util.OooO0OO_2;

class CancelUpdateListener implements DialogInterface.OnClickListener {
  final UpdateDialog dialog;

  CancelUpdateListener(UpdateDialog updateDialog) {
    dialog = updateDialog;
  }

  @Override
  public void onClick(DialogInterface dialog, int which) {
    this.dialog.OooO0OO();
    OooO0OO_2.OooO0O0((Dialog)dialog);
  }
}
