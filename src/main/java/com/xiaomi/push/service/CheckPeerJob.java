/*
 * Service job that looks up the current request for the target's app id and package name and, when
 * that request has no connection, has the owning service close it with reason 2.
 */
package com.xiaomi.push.service;

class CheckPeerJob extends XMPushService.Job {
   final ConnectionManager.RequestEvent.PeerChecker target;

   CheckPeerJob(ConnectionManager.RequestEvent.PeerChecker target, int jobType) {
      super(jobType);
      this.target = target;
   }

   @Override
   public String getDesc() {
      return "check peer job";
   }

   @Override
   public void process() {
      ConnectionManager.RequestEvent event =
              ConnectionManager.getInstance().findRequest(target.event.appId, target.event.packageName);
      if (event.connection == null) {
         // 如果没有连接，则结束正在处理的事件。
         target.owner.service.closeRequest(target.event.appId, target.event.packageName, 2, null, null);
         return;
      }
   }

}
