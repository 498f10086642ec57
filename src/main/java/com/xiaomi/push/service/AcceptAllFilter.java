/*
 * Packet filter that lets every packet through: accept returns true for any argument, null
 * included.
 */
package com.xiaomi.push.service;

import com.xiaomi.push.Packet;
import com.xiaomi.push.PacketFilter;

class AcceptAllFilter implements PacketFilter {
    AcceptAllFilter(XMPushService xMPushService) {
    }

    @Override // com.xiaomi.push.PacketFilter
    public boolean accept(Packet packet) {
        return true;
    }
}
