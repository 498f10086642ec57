package net.evretro.pandapaint.activities;

import android.content.DialogInterface;

class TopicMembersActivity$MemberOptsHandler$UpgradeMemberListener implements DialogInterface.OnClickListener {
   final TopicMembersActivity$MemberOptsHandler handler;

   TopicMembersActivity$MemberOptsHandler$UpgradeMemberListener(TopicMembersActivity$MemberOptsHandler handler) {
      this.handler = handler;
   }

   @Override
   public void onClick(DialogInterface dialog, int which) {
      this.handler.activity.changeMemberLevel(this.handler.bean.getUser().getId(), 1);
      dialog.dismiss();
   }
}
