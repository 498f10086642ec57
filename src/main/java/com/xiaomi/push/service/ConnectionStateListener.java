/*
 * Ties a request's timeout to its connection state: entering binding schedules a 60-second timeout
 * under the request id, and any other new state cancels it.
 */
package com.xiaomi.push.service;

class ConnectionStateListener implements ConnectionManager.RequestEvent.StateListener {

   final ConnectionManager.RequestEvent channel;

   ConnectionStateListener(ConnectionManager.RequestEvent event) {
      this.channel = event;
   }

   @Override
   public void onStateChanged(ConnectionManager.ConnectionState oldState, ConnectionManager.ConnectionState newState, int why) {
      if (newState == ConnectionManager.ConnectionState.binding) {
         channel.service.scheduleTimeout(channel.requestId, 60 * 1000L);
      } else {
         channel.service.cancelTimeout(channel.requestId);
      }
   }
}
