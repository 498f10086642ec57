package net.evretro.pandapaint.utils;

import OooO0o0.OooO0O0.OooO00o.OooO00o.OooO0Oo.OooO0O0_2;

import android.app.Activity;
import android.app.Dialog;

import androidx.appcompat.app.AlertDialog;

import net.evretro.pandapaint.R;
import net.evretro.pandapaint.StringDecoder;

class UpdateDialog extends OooO0O0_2 {
  UpdateDialog(UpdateChecker checker) {
  }

  @Override
  public Dialog OooO00o(Activity activity) {
    PrefsHelper.setInt(StringDecoder.decode(""), OooO0O0_4 .OooO0Oo());
    String description = OooO0O0_4 .OooO0O0().replaceAll(" ", "").replaceAll(StringDecoder.decode(""), "\n");
    String message =
        ResourceHelper.getString(R.string.ver_name) + OooO0O0_4 .OooO0o0() + "\n\n" + description;
    Dialog dialog;
    AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(activity)
                                        .setMessage(message)
                                        .setTitle(ResourceHelper.getString(R.string.update_title))
                                        .setPositiveButton(ResourceHelper.getString(R.string.update_immediately), new UpdateConfirmListener(this));


    if (OooO0O0_4 .OooO0oO() && !OooO0O0_4 .OooO0o()) {
      dialogBuilder.setNeutralButton(ResourceHelper.getString(R.string.ignore_update),
          new IgnoreUpdateListener(this));
    }
    if (!OooO0O0_4 .OooO0o()) {
      dialogBuilder.setNegativeButton(ResourceHelper.getString(R.string.cancel),new CancelUpdateListener(this));
    }
    dialogBuilder.setCancelable(false);
    dialog = dialogBuilder.create();
    return dialog;
  }
}
