/*
 * Client-change listener that refreshes the service state on every change and, once no clients
 * remain, queues a CloseConnectionJob with code 12.
 */
package com.xiaomi.push.service;

class ServiceStateListener implements ConnectionManager.ClientChangeListener {
    final XMPushService service;

    ServiceStateListener(XMPushService xMPushService) {
        this.service = xMPushService;
    }

    @Override // com.xiaomi.push.service.ConnectionManager.ClientChangeListener
    public void onClientsChanged() {
        // The state refresh comes before the count check, so it also runs for the change that
        // removes the last client.
        this.service.updateServiceState();

        // 没有客户端时断开连接
        if (ConnectionManager.getInstance().getClientCount() <= 0) {
            this.service.executeJob(this.service.new CloseConnectionJob(12, null));
        }
    }
}
