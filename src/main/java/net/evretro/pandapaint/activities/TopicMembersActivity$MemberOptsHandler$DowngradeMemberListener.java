package net.evretro.pandapaint.activities;

import android.content.DialogInterface;

class TopicMembersActivity$MemberOptsHandler$DowngradeMemberListener implements DialogInterface.OnClickListener {
   final TopicMembersActivity$MemberOptsHandler handler;

   TopicMembersActivity$MemberOptsHandler$DowngradeMemberListener(TopicMembersActivity$MemberOptsHandler handler) {
      this.handler = handler;
   }

   @Override
   public void onClick(DialogInterface dialog, int which) {
      this.handler.activity.changeMemberLevel(this.handler.bean.getUser().getId(), 2);
      dialog.dismiss();
   }
}
