/*
 * Confirm-button listener that passes its stored member bean, whole rather than as an id, to the
 * activity's removeMember through the handler, then dismisses the clicked dialog.
 */
package net.evretro.pandapaint.activities;

import android.content.DialogInterface;

import net.evretro.pandapaint.net.bean.TopicMemberBean;

class TopicRemoveMemberListener implements DialogInterface.OnClickListener {
   final TopicMemberOptsHandler handler;

   final TopicMemberBean.DataBean bean;

   TopicRemoveMemberListener(TopicMemberOptsHandler handler, TopicMemberBean.DataBean bean) {
      this.handler = handler;
      this.bean = bean;
   }

   @Override
   public void onClick(DialogInterface dialog, int which) {
      this.handler.activity.removeMember(this.bean);
      dialog.dismiss();
   }
}
