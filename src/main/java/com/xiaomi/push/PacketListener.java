/*
 * Gets items through ListenerHolder: onPacket only when its filter accepts them, onMessage without
 * a filter.
 */
package com.xiaomi.push;

public abstract interface PacketListener
{
  public abstract void onPacket(Packet paramPacket);

  public abstract void onMessage(BasePacket paramBasePacket);
}
