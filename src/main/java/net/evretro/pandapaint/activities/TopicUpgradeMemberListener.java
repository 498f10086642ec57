/*
 * Confirm-button listener that sets the handler's member to level 1 through the activity's
 * changeMemberLevel, keyed by user id, then closes the dialog.
 */
package net.evretro.pandapaint.activities;

import android.content.DialogInterface;

class TopicUpgradeMemberListener implements DialogInterface.OnClickListener {
   final TopicMemberOptsHandler handler;

   TopicUpgradeMemberListener(TopicMemberOptsHandler handler) {
      this.handler = handler;
   }

   @Override
   public void onClick(DialogInterface dialog, int which) {
      this.handler.activity.changeMemberLevel(this.handler.bean.getUser().getId(), 1);
      dialog.dismiss();
   }
}
