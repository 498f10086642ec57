/*
 * Confirm-button listener that sets the handler's member to level 2 through the activity's
 * changeMemberLevel, keyed by the member's user id, then dismisses the dialog.
 */
package net.evretro.pandapaint.activities;

import android.content.DialogInterface;

class TopicDowngradeMemberListener implements DialogInterface.OnClickListener {
   final TopicMemberOptsHandler handler;

   TopicDowngradeMemberListener(TopicMemberOptsHandler handler) {
      this.handler = handler;
   }

   @Override
   public void onClick(DialogInterface dialog, int which) {
      this.handler.activity.changeMemberLevel(this.handler.bean.getUser().getId(), 2);
      dialog.dismiss();
   }
}
