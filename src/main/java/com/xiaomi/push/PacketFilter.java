/*
 * Predicate that accepts or rejects a Packet.
 */
package com.xiaomi.push;

public interface PacketFilter {
    boolean accept(Packet packet);
}
