package net.evretro.pandapaint.activities;

import android.content.DialogInterface;

import net.evretro.pandapaint.net.bean.TopicMemberBean;

class TopicMembersActivity$MemberOptsHandler$RemoveMemberListener implements DialogInterface.OnClickListener {
   final TopicMembersActivity$MemberOptsHandler handler;

   final TopicMemberBean.DataBean bean;

   TopicMembersActivity$MemberOptsHandler$RemoveMemberListener(TopicMembersActivity$MemberOptsHandler handler, TopicMemberBean.DataBean bean) {
      this.handler = handler;
      this.bean = bean;
   }

   @Override
   public void onClick(DialogInterface dialog, int which) {
      this.handler.activity.removeMember(this.bean);
      dialog.dismiss();
   }
}
