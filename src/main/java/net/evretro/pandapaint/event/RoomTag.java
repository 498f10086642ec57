/*
 * Event type with no fields; only its type is delivered.
 */
package net.evretro.pandapaint.event;

import net.evretro.pandapaint.model.socket.Room;

public class RoomTag {

    public RoomTag(Room room, int index) {
    }
}
