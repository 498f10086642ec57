package net.evretro.pandapaint.utils;

import android.app.Dialog;
import android.content.DialogInterface;

import org.lzh.framework.updatepluginlib.util.OooO0OO_2;
import org.lzh.framework.updatepluginlib.util.OooO0o;

class IgnoreUpdateListener implements DialogInterface.OnClickListener {
  final UpdateDialog dialog;

  IgnoreUpdateListener(UpdateDialog updateDialog) {
    dialog = updateDialog;
  }

  @Override
  public void onClick(DialogInterface dialog, int which) {
    try {
      OooO0o.OooO0OO(this.dialog.OooO0O0_4.OooO0Oo());
    } catch (Exception e) {

    }
    OooO0OO_2.OooO0O0((Dialog)dialog);
  }
}
