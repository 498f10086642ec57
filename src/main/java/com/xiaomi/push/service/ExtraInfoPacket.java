/*
 * ConnectionConfig subclass whose payload is a serialized ServiceMessage carrying the current
 * config version from ServiceConfig. The map, int, string and options arguments pass straight to
 * ConnectionConfig, and the service argument is not stored.
 */
package com.xiaomi.push.service;

import app.log.api.Logger;
import com.xiaomi.push.ConnectionConfig;
import com.xiaomi.push.ConnectionOptions;
import com.xiaomi.push.ServiceMessage;

import java.util.Map;

class ExtraInfoPacket extends ConnectionConfig {
    ExtraInfoPacket(XMPushService xMPushService, Map map, int i, String str, ConnectionOptions connectionOptions) {
        super(map, i, str, connectionOptions);
    }

    @Override // com.xiaomi.push.ConnectionConfig
    public byte[] getPayload() {
        try {
            ServiceMessage serviceMessage = new ServiceMessage();
            serviceMessage.setConfigVersion(ServiceConfig.getInstance().getConfigVersion());

            return serviceMessage.toByteArray();
        } catch (Exception e) {
            Logger.logInfo("getOBBString err: " + e.toString());
            return null;
        }
    }
}
