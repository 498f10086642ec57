/*
 * Confirm-button listener that passes its stored member bean to the activity's transferOwnership,
 * reached through the handler, then dismisses the dialog that was clicked.
 */
package net.evretro.pandapaint.activities;

import android.content.DialogInterface;

import net.evretro.pandapaint.net.bean.TopicMemberBean;

class TopicTransferOwnerListener implements DialogInterface.OnClickListener {
   final TopicMemberOptsHandler handler;

   final TopicMemberBean.DataBean bean;

   TopicTransferOwnerListener(TopicMemberOptsHandler handler, TopicMemberBean.DataBean bean) {
      this.handler = handler;
      this.bean = bean;
   }

   @Override
   public void onClick(DialogInterface dialog, int which) {
      this.handler.activity.transferOwnership(this.bean);
      dialog.dismiss();
   }
}
